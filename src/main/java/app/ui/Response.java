/*
 * Holds the outcome of an operation as either a stored IOException or a context plus a value,
 * together with a string attribute map, and unwrap hands back the value or throws the stored
 * error. Each constructor rejects null arguments with a NullPointerException whose text is built
 * at run time by one of four message methods, which fill five long words and pass them to
 * decodeBytes to be XORed and unpacked into bytes. The static guard field is read by every branch
 * check in the class, and while it holds its default 0 no check redirects control, so each method
 * runs straight to its result.
 */
package app.ui;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;

@Getter
public final class Response<T> {
  // Read by the control-flow checks below.
  public static int guard;

  /**
   * Builds the message used when context is null. It assigns the five words from the outermost
   * loop inward, and with guard at 0 all five checks fall through to the return on the first pass.
   * An error caught around any check is printed, and the method then returns null.
   */
  private static String decodeFirstMessage() {
      long[] parts = new long[5];
      l1: while (true) {
        parts[0] = -7346306696870849800L;
        l2: while (true) {
          parts[1] = -7778380691121594710L;
          l3: while (true) {
            parts[2] = -7975121794612620305L;
            while (true) {
              parts[3] = -2374602110882833409L;
              while (true) {
                parts[4] = -66517286619216669L;
                try {
                  // A labelled continue re-enters an outer loop, which reassigns every word from
                  // that level inward before the checks run again.
                  if (guard + 1 == 0) continue l2;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) continue;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) continue l3;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) continue l1;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) break;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                // decodeBytes yields 40 bytes for five words. Arrays.copyOf keeps the first 39,
                // and the String constructor decodes them with the platform default charset.
                return new String(Arrays.copyOf(decodeBytes(parts, -36096330119776374L), 39), 0, 39);
              }
            }
          }
        }
      }
    }

  /**
   * Builds the message for a null attributes map, which both constructors use. The checks come in
   * a different order here, but all of them fall through while guard is 0.
   */
  private static String decodeSecondMessage() {
      long[] parts = new long[5];
      l1: while (true) {
        parts[0] = 4405525344767631409L;
        l2: while (true) {
          parts[1] = 8318320794699559741L;
          l3: while (true) {
            parts[2] = 4412565152961985599L;
            while (true) {
              parts[3] = 8318302155430291250L;
              while (true) {
                parts[4] = 2112461822519016997L;
                try {
                  if (guard + 1 == 0) continue l2;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) continue l1;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) continue l3;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) continue;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) break;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                // Keeps the first 35 of the 40 decoded bytes.
                return new String(Arrays.copyOf(decodeBytes(parts, 2112461822517678672L), 35), 0, 35);
              }
            }
          }
        }
      }
    }

  /**
   * Builds the message for a null value. The first three checks test only guard + 1 == 0, so a
   * guard of 1 passes them and is first redirected by the continue l2 check.
   */
  private static String decodeThirdMessage() {
      long[] parts = new long[5];
      l1: while (true) {
        parts[0] = -430739145346800757L;
        l2: while (true) {
          parts[1] = -5451967703118404734L;
          l3: while (true) {
            parts[2] = -424833346352796544L;
            while (true) {
              parts[3] = -5451977545924757619L;
              while (true) {
                parts[4] = -2704732462173933926L;
                try {
                  if (guard + 1 == 0) continue l1;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) continue;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) break;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) continue l2;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) continue l3;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                // Keeps the first 35 of the 40 decoded bytes.
                return new String(Arrays.copyOf(decodeBytes(parts, -2704732462171569425L), 35), 0, 35);
              }
            }
          }
        }
      }
    }

  /**
   * Builds the message for a null error argument, in the same way as the other message methods.
   */
  private static String decodeFourthMessage() {
      long[] parts = new long[5];
      l1: while (true) {
        parts[0] = 2466777516749902257L;
        l2: while (true) {
          parts[1] = 8157852970237513460L;
          l3: while (true) {
            parts[2] = 4413127450101304506L;
            while (true) {
              parts[3] = 8151946638551368180L;
              while (true) {
                parts[4] = 5859993897573439162L;
                try {
                  if (guard + 1 == 0) continue l1;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) continue;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) continue l2;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard != 0) break;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) continue l3;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                // Keeps the first 36 of the 40 decoded bytes.
                return new String(Arrays.copyOf(decodeBytes(parts, 5859993895894393812L), 36), 0, 36);
              }
            }
          }
        }
      }
    }

  // XORs each word with the key and unpacks it little-endian into bytes.
  private static byte[] decodeBytes(long[] parts, long key) {
    // Allocates eight bytes per word, so five words give 40 bytes, and byte j of word i lands at
    // index i * 8 + j.
    byte[] bytes = new byte[parts.length * 8];
    int i = 0;
    while (i < parts.length) {
      int j = 0;
      l2: while (j < 8) {
        // Shift binds tighter than &, so this is ((parts[i] ^ key) >> 8j) & 0xFF, and byte 0 is
        // the lowest eight bits. The mask also discards the sign bits of the arithmetic shift.
        // Example with key 0x0F and word 0x0A0B: the XOR gives 0x0A04, so byte 0 is 0x04, byte 1
        // is 0x0A, and bytes 2 to 7 are 0.
        bytes[i * 8 + j] = (byte) ((parts[i] ^ key) >> (j * 8) & 0xFF);
        while (true) {
          // After j advances, continue l2 goes back to the j < 8 test. If guard + 1 is 0, the
          // method returns null instead.
          j++;
          while (true) {
            int next;
            try {
              next = guard + 1;
            } catch (VirtualMachineError e) {
              e.printStackTrace();
              return null;
            }
            try {
              if (next != 0) continue l2;
              return null;
            } catch (InternalError e) {
              e.getCause().printStackTrace();
              try {
                if (guard + 1 == 0) return null;
              } catch (VirtualMachineError inner) {
                inner.printStackTrace();
                return null;
              }
              try {
                if (guard + 1 == 0) break;
              } catch (VirtualMachineError inner) {
                inner.printStackTrace();
                return null;
              }
              try {
                if (guard + 1 == 0) continue l2;
              } catch (VirtualMachineError inner) {
                inner.printStackTrace();
                return null;
              }
              try {
                if (guard != 0) return null;
              } catch (InternalError inner) {
                inner.printStackTrace();
                return null;
              }
              try {
                if (guard + 1 != 0) return null;
              } catch (VirtualMachineError inner) {
                inner.printStackTrace();
                return null;
              }
            }
          }
        }
      }
      // Once eight bytes are written, the outer index moves on and continue re-tests i <
      // parts.length. A guard of -1 returns null here.
      i++;
      int next;
      try {
        next = guard + 1;
      } catch (VirtualMachineError e) {
        e.printStackTrace();
        return null;
      }
      try {
        if (next != 0) continue;
        return null;
      } catch (InternalError e) {
        e.getCause().printStackTrace();
        return null;
      }
    }
    // Reached when i equals parts.length. An empty array skips the loop and gives an empty result.
    return bytes;
  }

  /**
   * Each instance holds either error, with context and value null, or context and value, with
   * error null. The constructors reject null arguments, so exactly one side is set.
   */
  private final Map<String, String> attributes;
  private final HttpResponse context;
  private final IOException error;
  private final T value;

  /**
   * Builds a failed response. attributes is checked before error, so when both are null the
   * attributes message is the one reported.
   */
  public Response(@NonNull Map<String, String> attributes, @NonNull IOException error) {
    super();
    if (attributes == null) {
      throw new NullPointerException(decodeSecondMessage());
    }
    if (error == null) {
      throw new NullPointerException(decodeFourthMessage());
    }
    this.attributes = attributes;
    this.error = error;
    this.context = null;
    this.value = null;
    // Repeats the guard checks until they pass.
    while (true) {
      // With guard at 0, the first check falls through and the do-while exits at once because next
      // is 1. Both guard != 0 checks then fall through and the last check returns, so construction
      // ends on the first pass.
      try {
        if (guard + 1 == 0) continue;
      } catch (VirtualMachineError e) {
        e.printStackTrace();
        throw new IllegalStateException();
      }
      int next;
      do {
        try {
          next = guard + 1;
        } catch (VirtualMachineError e) {
          e.printStackTrace();
          throw new IllegalStateException();
        }
      } while (next == 0);
      try {
        if (guard != 0) continue;
      } catch (InternalError e) {
        e.printStackTrace();
        throw new IllegalStateException();
      }
      try {
        if (guard != 0) continue;
      } catch (InternalError e) {
        e.printStackTrace();
        throw new IllegalStateException();
      }
      try {
        if (guard + 1 != 0) return;
      } catch (VirtualMachineError e) {
        e.printStackTrace();
        throw new IllegalStateException();
      }
    }
  }

  /**
   * Builds a successful response, checking attributes, then context, then value; the first null
   * found decides which message is thrown.
   */
  public Response(
      @NonNull Map<String, String> attributes, @NonNull HttpResponse context, @NonNull T value) {
    super();
    if (attributes == null) {
      throw new NullPointerException(decodeSecondMessage());
    }
    if (context == null) {
      throw new NullPointerException(decodeFirstMessage());
    }
    if (value == null) {
      // The exception is created before the guard check and is thrown on both outcomes of that
      // check.
      NullPointerException missing = new NullPointerException(decodeThirdMessage());
      try {
        if (guard + 1 != 0) throw missing;
      } catch (VirtualMachineError e) {
        e.printStackTrace();
        throw new IllegalStateException();
      }
      throw missing;
    }
    this.attributes = attributes;
    this.error = null;
    this.context = context;
    this.value = value;
    // Repeats the guard checks until they pass.
    while (true) {
      // With guard at 0, both do-whiles exit after one pass (next is 1, current is 0), the next
      // check falls through and the last one returns.
      int next;
      int current;
      do {
        do {
          try {
            next = guard + 1;
          } catch (VirtualMachineError e) {
            e.printStackTrace();
            throw new IllegalStateException();
          }
        } while (next == 0);
        try {
          current = guard;
        } catch (InternalError e) {
          e.printStackTrace();
          throw new IllegalStateException();
        }
      } while (current != 0);
      try {
        if (guard + 1 == 0) continue;
      } catch (VirtualMachineError e) {
        e.printStackTrace();
        throw new IllegalStateException();
      }
      try {
        if (guard + 1 != 0) return;
      } catch (VirtualMachineError e) {
        e.printStackTrace();
        throw new IllegalStateException();
      }
    }
  }

  /**
   * Returns value when no error is stored and throws the stored IOException otherwise. With guard
   * at 0, a success response returns at the first test and a failure response reaches the throw.
   */
  public T unwrap() throws IOException {
    IOException err = error;
    while (true) {
      if (err == null) {
        try {
          if (guard + 1 != 0) return value;
        } catch (VirtualMachineError e) {
          e.printStackTrace();
          return null;
        }
      }
      err = error;
      try {
        if (guard == 0) throw err;
      } catch (InternalError e) {
        e.printStackTrace();
        break;
      }
    }
    // Reached only through the break in the InternalError handler; the loop has no other exit
    // besides return and throw.
    return null;
  }
}
