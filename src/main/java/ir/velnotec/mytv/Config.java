/*
 * One static flag per list: popular, category and search. Each list's loader writes its own flag
 * on every reply.
 */
package ir.velnotec.mytv;

/**
 * Set while a list shows the channels shipped in assets/fallback_posts.json, so the adapters load
 * images from assets/upload/ instead of the server.
 */
public class Config {

    public static boolean isUsingFallbackDataPopular = false;
    public static boolean isUsingFallbackDataCatDeteil = false;
    public static boolean isUsingFallbackDataSearch = false;
}
