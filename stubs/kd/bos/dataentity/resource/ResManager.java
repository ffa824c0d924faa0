package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform's resource manager: every text is its own translation.
 */
public class ResManager {
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
