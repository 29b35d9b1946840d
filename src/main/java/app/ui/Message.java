package app.ui;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A request head with its body, as written by MessageCodec.
 */
@Getter
@RequiredArgsConstructor
public final class Message {
    private final HeaderMap headers;
    private final ByteSlice body;
}
