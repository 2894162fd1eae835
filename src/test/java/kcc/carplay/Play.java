package kcc.carplay;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/**
 * Starts the game as a phone would and plays the steps in the file named by -Dsteps, one a line:
 * "tap X Y", "wait MS", "shot NAME" or "name TEXT". CarView runs on the real clock, about 60
 * frames a second.
 */
public class Play extends Host {
    private static final long FRAME_NANOS = 1_000_000_000L / 60;

    @Test
    public void play() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("step: " + line.trim());
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "tap":
                    String[] point = rest.split("\\s+");
                    tap(Integer.parseInt(point[0]), Integer.parseInt(point[1]));
                    break;
                case "wait":
                    run(Long.parseLong(rest));
                    break;
                case "shot":
                    shot(rest);
                    break;
                case "name":
                    name(rest);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
        }
    }

    private void run(long millis) throws InterruptedException {
        long start = System.nanoTime();
        for (long next = start; next - start < millis * 1_000_000L; next += FRAME_NANOS) {
            long ahead = next - System.nanoTime();
            if (ahead > 0) {
                Thread.sleep(ahead / 1_000_000L, (int) (ahead % 1_000_000L));
            }
            frame();
        }
    }
}
