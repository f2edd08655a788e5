package ir.velnotec.mytv.callbacks;

/**
 * A category's page of channels: the same fields as CallbackChannel.
 */
public class CallbackDetailCategory extends CallbackChannel {
}
