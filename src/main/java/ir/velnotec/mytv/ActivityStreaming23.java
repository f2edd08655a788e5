package ir.velnotec.mytv;

/**
 * Opened for channels whose wplayer is "1"; ActivityStreaming2 already plays those.
 */
public class ActivityStreaming23 extends ActivityStreaming2 {
}
