/*
 * Turns the AAR dependencies Maven resolved into class files and aapt input, then runs aapt once.
 * main parses its key=value arguments into the static map opt, which path() and every later step
 * read. The steps run in a fixed order. unpack and copyClasses first, then toAapt1 rewrites the
 * unpacked res copies in place. frameworkExtra then builds the extra framework apk that the final
 * aapt call needs as its first -I. Last come the merged assets, the aapt package call, and the
 * properties file that names its outputs. Any failing external command ends the JVM through run,
 * so later steps never see partial output.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Android build step for a plain Maven build (no Gradle, no Android SDK), run by exec-maven-plugin
 * in generate-sources as {@code java tools/AndroidPrep.java key=value ...}. Needs JDK 11+ and aapt.
 *
 * <ol>
 *   <li>Unpacks each AAR that Maven resolved (main: compile+runtime scope, test: test-only scope,
 *       both as ordered path lists written by dependency:build-classpath) into work/main|test/NAME.
 *   <li>Copies the classes of each AAR's classes.jar and libs/*.jar into target/classes (main) or
 *       target/test-classes (test): javac, kotlinc and surefire all have those directories on
 *       their class paths, which is the one place Maven lets a build add classes.
 *   <li>Rewrites what only aapt2 understands in AAR res into aapt (v1) syntax: {@code <id name>},
 *       {@code <macro>} and inline {@code <aapt:attr>} resources.
 *   <li>Builds work/framework-extra.apk, a package "android" (id 0x01) with the public framework
 *       resources that framework-res.apk (API 29) lacks, at their real ids read from android-all's
 *       android.R classes, so that AAR res may name newer ones (e.g. android:lStar, API 31).
 *   <li>Runs aapt once: R.java for the app package and for every AAR package that has an R.txt
 *       (--extra-packages), and the resources apk (app res first, then the AARs in Maven order).
 *   <li>Writes com/android/tools/test_config.properties for Robolectric into test-classes.
 * </ol>
 */
public class AndroidPrep {
    /**
     * Namespace URI of inline aapt resources. toAapt1 searches for it as plain text and extract
     * matches it against element namespaces.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";

    /**
     * pkg is the manifest's package attribute, or null when the AAR has no manifest or the
     * attribute is absent.
     */
    record Lib(String name, Path dir, String pkg) {}

    /**
     * Filled once by main and read everywhere through path() or getOrDefault. A repeated key keeps
     * its last value.
     */
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Only the first '=' splits, so a value may itself contain '='. An argument with no
            // '=' makes substring throw.
            int i = a.indexOf('=');
            opt.put(a.substring(0, i), a.substring(i + 1));
        }
        Path work = path("work");
        // Clears the previous run, so unpacked AARs of dependencies that were since removed do not
        // linger.
        deleteTree(work);
        Files.createDirectories(work);

        List<Lib> main = unpack(readPathList(path("mainAars")), work.resolve("main"));
        List<Lib> test = unpack(readPathList(path("testAars")), work.resolve("test"));
        // Jars are extracted with REPLACE_EXISTING, so when two AARs ship the same class file the
        // later one in Maven order wins.
        for (Lib lib : main) copyClasses(lib, path("classes"));
        for (Lib lib : test) copyClasses(lib, path("testClasses"));

        List<Path> libRes = new ArrayList<>();
        for (Lib lib : main) {
            // com.android.support pieces (called by pre-AndroidX libraries) define the same resources as
            // their AndroidX successors, which aapt v1 rejects as redefinitions: link only the AndroidX ones
            // (their R classes are still written, from the merged table).
            if (lib.pkg != null && lib.pkg.startsWith("android.support.")) continue;
            // libRes keeps Maven order, and that is the order the -S overlays follow after the app
            // res.
            if (Files.isDirectory(lib.dir.resolve("res"))) libRes.add(lib.dir.resolve("res"));
        }
        // Only the unpacked AAR res copies under work are rewritten. The app's own res directory
        // is passed to aapt untouched.
        toAapt1(libRes);

        Path extraApk = frameworkExtra(work);

        Path assets = work.resolve("assets");
        Files.createDirectories(assets);
        // The app assets are copied first, then each library's in Maven order. A later copy
        // replaces an earlier file with the same relative path.
        if (Files.isDirectory(path("assets"))) copyTree(path("assets"), assets);
        for (Lib lib : main) {
            if (Files.isDirectory(lib.dir.resolve("assets"))) copyTree(lib.dir.resolve("assets"), assets);
        }

        Set<String> extraPackages = new LinkedHashSet<>();
        for (Lib lib : main) {
            Path rtxt = lib.dir.resolve("R.txt");
            // Skipping an empty R.txt or a null package keeps --extra-packages to libraries that
            // declare resources. The set drops packages that occur twice and keeps first-seen
            // order.
            if (lib.pkg != null && Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) extraPackages.add(lib.pkg);
        }

        Path gen = path("gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = path("apk");
        // -m makes package directories under -J, and --auto-add-overlay lets the later -S
        // directories add resources rather than only override them. extraApk comes before
        // frameworkRes, so both feed package 0x01.
        List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-M", path("manifest").toString(),
                "-I", extraApk.toString(), "-I", path("frameworkRes").toString(),
                "-S", path("res").toString()));
        for (Path r : libRes) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        cmd.addAll(List.of("-A", assets.toString(), "-J", gen.toString(), "-F", apk.toString()));
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            // aapt expects the extra packages joined with ':'.
            cmd.add(String.join(":", extraPackages));
        }
        run(cmd);

        Properties p = new Properties();
        p.setProperty("android_merged_manifest", path("manifest").toString());
        p.setProperty("android_merged_assets", assets.toString());
        p.setProperty("android_resource_apk", apk.toString());
        // manifestPackage reads the package attribute with the same regex used for AAR manifests.
        p.setProperty("android_custom_package", manifestPackage(path("manifest")));
        Path config = path("testClasses").resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        try (OutputStream out = Files.newOutputStream(config)) {
            p.store(out, "written by tools/AndroidPrep.java");
        }
    }

    static Path path(String key) {
        String v = opt.get(key);
        if (v == null) throw new IllegalArgumentException("missing argument " + key + "=...");
        // Relative paths resolve against the working directory. Normalising gives copyClasses and
        // unzip a clean base for their startsWith containment checks.
        return Path.of(v).toAbsolutePath().normalize();
    }

    /** dependency:build-classpath output: one line, entries separated by the path separator. */
    static List<Path> readPathList(Path file) throws IOException {
        // A missing or blank list means that scope has no AARs, and unpack gets an empty list.
        if (!Files.exists(file)) return List.of();
        String s = Files.readString(file).trim();
        if (s.isEmpty()) return List.of();
        List<Path> out = new ArrayList<>();
        // The separator is the platform's, ':' on Unix and ';' on Windows, matching what Maven
        // wrote.
        for (String e : s.split(java.io.File.pathSeparator)) out.add(Path.of(e));
        return out;
    }

    static List<Lib> unpack(List<Path> aars, Path into) throws IOException {
        List<Lib> libs = new ArrayList<>();
        Set<String> names = new LinkedHashSet<>();
        for (Path aar : aars) {
            // Identical file names from different groups get a numbered suffix: two foo.aar become
            // foo and foo_2.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            for (int n = 2; !names.add(name); n++) name = name + "_" + n;
            Path dir = into.resolve(name);
            unzip(aar, dir);
            Path manifest = dir.resolve("AndroidManifest.xml");
            // The package is read from the unpacked manifest. It decides the android.support skip
            // and membership in --extra-packages.
            libs.add(new Lib(name, dir, Files.exists(manifest) ? manifestPackage(manifest) : null));
        }
        return libs;
    }

    static void copyClasses(Lib lib, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(lib.dir.resolve("classes.jar"))) jars.add(lib.dir.resolve("classes.jar"));
        Path libs = lib.dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // Skips the jar manifest, signature files directly under META-INF and
                    // module-info.class. Other META-INF content, such as service files, is kept in
                    // the shared directory.
                    if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")
                            || n.endsWith("module-info.class")) continue;
                    Path out = classes.resolve(n).normalize();
                    // An entry whose normalised path leaves the target directory, for example one
                    // with "../", is dropped.
                    if (!out.startsWith(classes)) continue;
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    // ---------------------------------------------------------------- aapt2 -> aapt1 res rewrites

    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /** aapt2 ignores a format on a framework attr named in a declare-styleable; aapt1 takes it as a redefinition. */
    static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"|name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\")\\s*/>");
    /** aapt2 takes a fraction in a dimen; aapt1 wants it spelled as an item of format fraction. */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    /**
     * The leading \s* lets removal take the indentation with it. DOTALL and the lazy body let a
     * macro span lines and end at its own </macro>.
     */
    static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * A reference stops at the first character outside letters, digits, '_' and '.', such as a
     * closing quote.
     */
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /**
     * Runs in two passes over the sorted XML files. The first collects every macro from all
     * libraries before the second replaces any reference, so a reference may name a macro defined
     * in another library or a later file.
     */
    static void toAapt1(List<Path> resDirs) throws Exception {
        List<Path> xmls = new ArrayList<>();
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                s.filter(f -> f.toString().endsWith(".xml")).sorted().forEach(xmls::add);
            }
        }
        Map<String, String> macros = new HashMap<>();
        for (Path f : xmls) {
            // Matches values, values-v21 and similar qualified directories. Layouts and drawables
            // are left to the second pass.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            String s = Files.readString(f, StandardCharsets.UTF_8);
            String t = ID.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
            // <dimen name="r">50%p</dimen> becomes <item name="r" type="dimen"
            // format="fraction">50%p</item>.
            t = FRACTION_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            t = ANDROID_ATTR_FORMAT.matcher(t).replaceAll(r -> "<attr name=\"" + (r.group(1) != null ? r.group(1) : r.group(2)) + "\"/>");
            Matcher m = MACRO.matcher(t);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            t = MACRO.matcher(t).replaceAll("");
            // Files are rewritten only when something changed, leaving untouched resources
            // byte-identical.
            if (!t.equals(s)) Files.writeString(f, t, StandardCharsets.UTF_8);
        }
        for (Path f : xmls) {
            String s = Files.readString(f, StandardCharsets.UTF_8);
            String t = s;
            // Repeats so a macro whose value refers to another macro is expanded too. After ten
            // rounds, any reference still left stays as written.
            for (int i = 0; i < 10 && t.contains("@macro/"); i++) {
                t = MACRO_REF.matcher(t).replaceAll(r -> {
                    String v = macros.get(r.group(1));
                    if (v == null) throw new IllegalStateException("unknown macro " + r.group() + " in " + f);
                    // quoteReplacement keeps a '$' or '\' in the macro value literal, rather than
                    // treating it as a group reference.
                    return Matcher.quoteReplacement(v);
                });
            }
            if (!f.getParent().getFileName().toString().startsWith("values")) {
                // aapt2 resolves @id/x wherever x is declared; aapt1 only after its @+id/x in file order
                t = t.replace("\"@id/", "\"@+id/");
            }
            if (!t.equals(s)) Files.writeString(f, t, StandardCharsets.UTF_8);
            // Inline extraction runs after the text rewrites have been written, because it parses
            // the file from disk.
            if (t.contains(AAPT_NS) && !f.getParent().getFileName().toString().startsWith("values")) {
                extractInlineResources(f);
            }
        }
    }

    /** aapt2 turns {@code <aapt:attr name="a:b"><x/></aapt:attr>} into a resource file of its own. */
    static void extractInlineResources(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(file.toFile());
        String base = file.getFileName().toString().replaceFirst("\\.xml$", "");
        // The resource type is the directory name before its qualifiers, so drawable-v24 gives
        // drawable and references become @drawable/...
        String type = file.getParent().getFileName().toString().split("-")[0];
        // A one-element array lets the recursion share one counter. The first extracted resource
        // of icon.xml is icon__0, the next icon__1.
        int[] counter = {0};
        extract(doc.getDocumentElement(), doc.getDocumentElement(), file.getParent(), base, type, counter);
        write(doc, file);
    }

    static void extract(Element root, Element e, Path dir, String base, String type, int[] counter) throws Exception {
        // Children are collected before the loop because extracted aapt:attr elements are removed
        // from e during it.
        List<Element> children = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) children.add((Element) n);
        }
        for (Element c : children) {
            // Recursing first extracts nested aapt:attr elements before their parent's content is
            // copied. The inner one therefore takes the lower number, and the copy holds only its
            // reference.
            extract(root, c, dir, base, type, counter);
            if (!AAPT_NS.equals(c.getNamespaceURI()) || !"attr".equals(c.getLocalName())) continue;
            Element inline = null;
            for (Node n = c.getFirstChild(); n != null; n = n.getNextSibling()) {
                // The last element child is taken as the resource body. Text and comments are
                // ignored.
                if (n instanceof Element) inline = (Element) n;
            }
            String name = base + "__" + counter[0]++;
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element copy = (Element) d.importNode(inline, true);
            d.appendChild(copy);
            NamedNodeMap rootAttrs = root.getAttributes();
            for (int i = 0; i < rootAttrs.getLength(); i++) {
                Attr a = (Attr) rootAttrs.item(i);
                // Carries the root's xmlns declarations, other than the aapt one, into the new
                // file. Prefixes such as android: used inside the copy stay bound there, and
                // declarations the copy already has are kept.
                if (a.getName().startsWith("xmlns:") && !AAPT_NS.equals(a.getValue()) && !copy.hasAttribute(a.getName())) {
                    copy.setAttribute(a.getName(), a.getValue());
                }
            }
            write(d, dir.resolve(name + ".xml"));
            String attr = c.getAttribute("name");
            int colon = attr.indexOf(':');
            // The prefix is resolved against the aapt:attr element's scope. An unprefixed name
            // gets the null namespace.
            String ns = colon < 0 ? null : c.lookupNamespaceURI(attr.substring(0, colon));
            // Replaces the inline element with a reference, for example
            // android:drawable="@drawable/icon__0" pointing at the file just written.
            e.setAttributeNS(ns, attr, "@" + type + "/" + name);
            e.removeChild(c);
        }
    }

    static void write(Document d, Path to) throws Exception {
        // An identity transform serialises the DOM to the file in UTF-8, replacing any existing
        // file.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(d), new StreamResult(to.toFile()));
    }

    // ---------------------------------------------------------------- framework resources newer than API 29

    static final String[] EXTRA_TYPES = {"attr", "color", "dimen", "bool", "integer", "string", "drawable"};

    /**
     * Lists what framework-res already has with aapt dump. It then takes each public int field of
     * android-all's R classes that is absent from that list and has the same type id, and writes a
     * placeholder plus a public id for each.
     */
    static Path frameworkExtra(Path work) throws Exception {
        Set<String> present = new LinkedHashSet<>();
        Map<String, Integer> typeIds = new HashMap<>();
        // For the line "spec resource 0x01070012 android:dimen/foo:", group 1 is "07", group 2
        // "dimen/foo" and group 3 "dimen". That gives dimen type id 7.
        Matcher m = Pattern.compile("spec resource 0x01([0-9a-f]{2})[0-9a-f]{4} android:(([a-z]+)/[A-Za-z0-9_.]+):")
                .matcher(run(List.of(opt.getOrDefault("aapt", "aapt"), "dump", "resources", path("frameworkRes").toString())));
        while (m.find()) {
            present.add(m.group(2));
            typeIds.put(m.group(3), Integer.parseInt(m.group(1), 16));
        }

        // A TreeMap keyed by id writes the public declarations in ascending id order.
        Map<Integer, String> missing = new TreeMap<>();
        // The null parent means classes load only from the android-all jar, not from this tool's
        // own class path.
        try (URLClassLoader cl = new URLClassLoader(new URL[] {path("androidAll").toUri().toURL()}, null)) {
            for (String type : EXTRA_TYPES) {
                Class<?> r;
                try {
                    // forName with initialize false only loads the class. A type absent from this
                    // android-all is skipped.
                    r = Class.forName("android.R$" + type, false, cl);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                for (Field fld : r.getFields()) {
                    if (fld.getType() != int.class || !Modifier.isStatic(fld.getModifiers())) continue;
                    // The type byte is (id >> 16) & 0xff. A type never seen in the dump maps to
                    // -1, so none of its fields are added.
                    int id = fld.getInt(null);
                    // API 33+ finalizes some resources in extra type ids (e.g. attrs at 0x01b7....):
                    // aapt1 allows one type id per type, so only those in the classic range are added.
                    if (!present.contains(type + "/" + fld.getName()) && ((id >> 16) & 0xff) == typeIds.getOrDefault(type, -1)) {
                        missing.put(id, type + "/" + fld.getName());
                    }
                }
            }
        }
        StringBuilder values = new StringBuilder("<resources>\n");
        for (Map.Entry<Integer, String> e : missing.entrySet()) {
            String type = e.getValue().split("/")[0], name = e.getValue().split("/")[1];
            // Each missing resource gets a neutral placeholder value of its type, since only its
            // name and id matter for linking. Anything else listed in EXTRA_TYPES falls to the
            // empty string.
            values.append(switch (type) {
                case "attr" -> "  <attr name=\"" + name + "\"/>\n";
                case "color", "drawable" -> "  <" + type + " name=\"" + name + "\">#00000000</" + type + ">\n";
                case "dimen" -> "  <dimen name=\"" + name + "\">0dp</dimen>\n";
                case "bool" -> "  <bool name=\"" + name + "\">false</bool>\n";
                case "integer" -> "  <integer name=\"" + name + "\">0</integer>\n";
                default -> "  <string name=\"" + name + "\"></string>\n";
            });
            // The public entry pins the id read from android.R, written as eight hex digits, for
            // example 0x01070012.
            values.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, e.getKey()));
        }
        values.append("</resources>\n");
        Path dir = work.resolve("framework-extra");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), values.toString());
        Path apk = work.resolve("framework-extra.apk");
        // -x makes aapt assign the framework package id 0x01 rather than the application id,
        // matching the ids pinned above.
        run(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    // ---------------------------------------------------------------- helpers

    static String manifestPackage(Path manifest) throws IOException {
        // The lazy [^>]*? with DOTALL reads only the first manifest start tag, even when its
        // attributes span lines. The package attribute must follow whitespace.
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        // Returns null when the tag has no package attribute.
        return m.find() ? m.group(1) : null;
    }

    /** Runs a command; prints its output only when it fails (keeps mvn -q quiet). */
    static String run(List<String> cmd) throws Exception {
        // Merging stderr into stdout means one stream is read to the end, so the process cannot
        // stall on a full second pipe while waitFor waits.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        String s = out.toString(StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(String.join(" ", cmd));
            // Lines containing "ResourceType W" are filtered from the printed output. The exit
            // code 1 fails the Maven exec step.
            System.err.println(s.lines().filter(l -> !l.contains("ResourceType W")).collect(Collectors.joining("\n")));
            System.exit(1);
        }
        // The output is returned on success, which frameworkExtra parses from the dump command.
        return s;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalised path leaves dir are dropped, as in copyClasses.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                // Resolving the relative path as a string joins it to the target path. Walk order
                // visits a directory before its files, so the directory exists when a file is
                // copied.
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(out);
                else Files.copy(f, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty by the
            // time it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
