/*
 * Defines a checked exception, a subclass of IOException, that requires both a message and a
 * cause. Its constructor first passes both to IOException, as Java requires, then throws a
 * NullPointerException if either is null, taking the text from one of two message methods. Those
 * methods fill five long words and hand them to decodeBytes, which XORs each with a key and
 * unpacks it into bytes. The static guard field is read by every branch check, and at its default
 * 0 none of them redirects control.
 */
package app.ui;

import java.io.IOException;
import java.util.Arrays;

import lombok.NonNull;

public final class SettingsException extends IOException {
  // Read by the control-flow checks below.
  public static int guard;

  /**
   * Builds the message for a null cause. All five checks test guard + 1 == 0, so they fall through
   * for any guard other than -1 and the method returns on the first pass.
   */
  private static String decodeFirstMessage() {
      long[] parts = new long[5];
      l1: while (true) {
        parts[0] = -6660115178962580976L;
        l2: while (true) {
          parts[1] = -1107954201710066093L;
          l3: while (true) {
            parts[2] = -4857183311239019491L;
            while (true) {
              parts[3] = -1114414627057333933L;
              while (true) {
                parts[4] = -3387932956622938595L;
                try {
                  if (guard + 1 == 0) continue l3;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) continue l1;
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
                  if (guard + 1 == 0) continue;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                try {
                  if (guard + 1 == 0) continue l2;
                } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
                }
                // Keeps the first 36 of the 40 decoded bytes and turns them into text with the
                // platform default charset.
                return new String(Arrays.copyOf(decodeBytes(parts, -3387932955211273357L), 36), 0, 36);
              }
            }
          }
        }
      }
    }

  /**
   * Builds the message for a null message argument. While guard is 0, every check falls through to
   * the return.
   */
  private static String decodeSecondMessage() {
      long[] parts = new long[5];
      l1: while (true) {
        parts[0] = 7295153636756141741L;
        l2: while (true) {
          parts[1] = 2320341808731431081L;
          l3: while (true) {
            parts[2] = 3474207823852925860L;
            while (true) {
              parts[3] = 3204456823888068524L;
              while (true) {
                parts[4] = 4996915970911171507L;
                try {
                  if (guard != 0) continue l3;
                } catch (InternalError e) {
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
                  if (guard + 1 == 0) continue;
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
                  if (guard != 0) continue l1;
                } catch (InternalError e) {
                  e.printStackTrace();
                  return null;
                }
                // Keeps the first 38 of the 40 decoded bytes.
                return new String(Arrays.copyOf(decodeBytes(parts, 4997008724843090880L), 38), 0, 38);
              }
            }
          }
        }
      }
    }

  public SettingsException(@NonNull String message, @NonNull Throwable cause) {
    // super must be the first statement, so the null checks run only after IOException has
    // received the arguments.
    super(message, cause);
    // message is checked first, so when both arguments are null the message-argument text is the
    // one reported.
    if (message == null) {
      throw new NullPointerException(decodeSecondMessage());
    } else if (cause == null) {
      // Created before the guard check and thrown on both outcomes of that check.
      NullPointerException missing = new NullPointerException(decodeFirstMessage());
      try {
        if (guard + 1 != 0) throw missing;
      } catch (VirtualMachineError e) {
        e.printStackTrace();
        throw new IllegalStateException();
      }
      throw missing;
    }
  }

  // XORs each word with the key and unpacks it little-endian into bytes.
  private static byte[] decodeBytes(long[] parts, long key) {
    // Produces the same bytes as Response.decodeBytes but drives both indexes from one loop: index
    // i * 8 + j, eight bytes per word, 40 for five words.
    byte[] bytes = new byte[parts.length * 8];
    int i = 0;
    l1: while (i < parts.length) {
      int j = 0;
      l2: while (true) {
        // At j == 8 the word is done, so i advances and continue l1 re-tests i < parts.length and
        // resets j to 0. A guard of -1 returns null instead.
        if (j >= 8) {
          i++;
          while (true) {
            int next;
            try {
              next = guard + 1;
            } catch (VirtualMachineError e) {
              e.printStackTrace();
              return null;
            }
            try {
              if (next != 0) continue l1;
              return null;
            } catch (InternalError e) {
              e.getCause().printStackTrace();
              try {
                if (guard != 0) return null;
              } catch (InternalError inner) {
                inner.printStackTrace();
                return null;
              }
              try {
                if (guard + 1 == 0) continue;
              } catch (VirtualMachineError inner) {
                inner.printStackTrace();
                return null;
              }
              try {
                if (guard != 0) break;
              } catch (InternalError inner) {
                inner.printStackTrace();
                return null;
              }
              try {
                if (guard + 1 == 0) return null;
              } catch (VirtualMachineError inner) {
                inner.printStackTrace();
                return null;
              }
              try {
                if (guard == 0) return null;
              } catch (InternalError inner) {
                inner.printStackTrace();
                return null;
              }
              continue l2;
            }
          }
        } else {
          // Shift binds before &, so byte j holds bits 8j to 8j + 7 of the XORed word, lowest byte
          // first. Example: key 0x0F with word 0x0A0B gives 0x0A04, so bytes 0 and 1 are 0x04 and
          // 0x0A.
          bytes[i * 8 + j] = (byte) ((parts[i] ^ key) >> (j * 8) & 0xFF);
        }
        // continue re-enters l2, so the j >= 8 test runs before the next write.
        j++;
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
    }
    // Reached when i equals parts.length, which happens at once for an empty array and yields an
    // empty result.
    return bytes;
  }
}
