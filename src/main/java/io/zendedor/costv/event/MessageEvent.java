package io.zendedor.costv.event;

/** A pass-through push's content on its way from the push receiver to the application. */
public class MessageEvent {
    /**
     * Kept as the raw string; it is not parsed here.
     */
    private final String data;

    public MessageEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
