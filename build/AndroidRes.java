// Build helper (run by the pom's antrun): links src/main/res and the unpacked AARs' res with Debian's aapt into
// target/resources.ap_ and the app's R class, then writes one R class per library package from that AAR's R.txt,
// with the app's ids (aapt's --extra-packages would write the full R class for every library).
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Expects args[0] to be the project directory and args[1] the platform jar that aapt links against
 * with -I.
 */
public class AndroidRes {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = base.resolve("target"), gen = target.resolve("generated-sources/r");
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(target.resolve("aar"))) {
            dirs.forEach(aars::add);
        }
        // Sorting fixes the -S order, and so which AAR's R class is written for a shared package,
        // whatever order the directory listing gives.
        Collections.sort(aars);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--min-sdk-version", "21", "--target-sdk-version", "29",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        for (Path aar : aars) {
            // An AAR without a res directory adds no -S.
            if (Files.isDirectory(aar.resolve("res"))) {
                cmd.add("-S");
                cmd.add(aar.resolve("res").toString());
            }
        }
        cmd.addAll(List.of("--output-text-symbols", target.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Files.createDirectories(gen);
        // inheritIO puts aapt's output in the build log. A nonzero exit stops here, before any
        // R.txt is read.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Map<String, String[]> appSymbols = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            // An R.txt line splits into kind, type, name and value. The limit of 4 keeps an int[]
            // value, which contains spaces, in one field. "int string app_name 0x7f0f001b" is
            // keyed "string app_name".
            String[] f = line.split(" ", 4);
            appSymbols.put(f[1] + " " + f[2], f);
        }
        // Seeding with the app's package keeps a library of that package from overwriting the R
        // class aapt wrote with -J. Later AARs with a package already written are skipped.
        Set<String> done = new HashSet<>(Set.of("com.telmemex.yh"));
        Pattern packageAttr = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : aars) {
            Path symbols = aar.resolve("R.txt");
            if (!Files.exists(symbols) || Files.size(symbols) == 0) continue;
            Matcher m = packageAttr.matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
            if (!m.find() || !done.add(m.group(1))) continue;
            // The TreeMap writes the inner classes sorted by type, so the output is the same on
            // every run.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(symbols)) {
                String[] f = line.split(" ", 4);
                // Lines with fewer than three fields are skipped. A library's "int attr foo
                // 0x7f040001" is matched to the app's "attr foo" entry.
                String[] app = f.length < 3 ? null : appSymbols.get(f[1] + " " + f[2]);
                if (app == null) continue; // a symbol of an older dependency version that has no id here
                // Each field takes the app's kind and value, so it carries the same id as the
                // app's R class, whatever the library's R.txt says.
                types.computeIfAbsent(f[1], t -> new StringBuilder())
                        .append("    public static ").append(app[0]).append(' ').append(app[2])
                        .append(" = ").append(app[3]).append(";\n");
            }
            StringBuilder r = new StringBuilder("package " + m.group(1) + ";\n\npublic final class R {\n");
            types.forEach((type, fields) -> r.append("  public static final class ").append(type)
                    .append(" {\n").append(fields).append("  }\n"));
            // The package "a.b.c" is written to gen/a/b/c/R.java.
            Path out = gen.resolve(m.group(1).replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, r.append("}\n"));
        }
    }
}
