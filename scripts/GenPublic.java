/*
 * Reads an R.java listing (args[2]) into a map from type/name to hex id, then walks the res
 * directory (args[0]) to collect every resource it defines. It writes values/public.xml, which
 * pins each defined resource to its listed id, and values/ids.xml, which declares each id name,
 * both under the output directory (args[1]). Resources missing from the listing are reported on
 * stderr and left out of both files.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/** Pins every resource that src/main/res defines to the id the first commit's R.java gives it. */
public class GenPublic {
    public static void main(String[] args) throws Exception {
        Path res = Paths.get(args[0]), out = Paths.get(args[1]);
        Map<String, String> ids = new HashMap<>(); // "type/name" -> id
        String type = null;
        // A class line sets the current type, and each later int field is keyed under it; for
        // example, int app_name=0x7f050001; inside class string { is stored as string/app_name.
        // Only fields written with lowercase hex and no spaces around the equals sign match.
        for (String line : Files.readAllLines(Paths.get(args[2]))) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            Matcher f = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find()) ids.put(type + "/" + f.group(1), f.group(2));
        }
        Set<String> defined = new TreeSet<>(), idNames = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        // Group 1 is the tag, group 2 an optional type attribute that must come directly before
        // name, and group 3 the resource name.
        Pattern value = Pattern.compile("<(string|color|dimen|style|array|string-array|integer-array|item)\\s+(?:type=\"(\\w+)\"\\s+)?name=\"([^\"]+)\"");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        for (Path p : files) {
            // The parent folder name up to its first hyphen gives the type, so values-zh and
            // drawable-hdpi count as values and drawable.
            String dir = p.getParent().getFileName().toString().split("-")[0];
            String text = new String(Files.readAllBytes(p), "UTF-8");
            if (dir.equals("values")) {
                Matcher m = value.matcher(text);
                while (m.find()) {
                    // Any tag ending in array counts as array, and an item takes its type
                    // attribute; an item with no type gives null and is skipped below.
                    String t = m.group(1).endsWith("array") ? "array" : m.group(1).equals("item") ? m.group(2) : m.group(1);
                    if (t == null) continue;
                    // Ids declared as items go into their own set, so they merge with @+id names
                    // without duplicates.
                    if (t.equals("id")) idNames.add(m.group(3)); else defined.add(t + "/" + m.group(3));
                }
            } else {
                // The extension is removed, along with a .9 in front of it, so icon.9.png becomes
                // drawable/icon.
                defined.add(dir + "/" + p.getFileName().toString().replaceAll("(\\.9)?\\.\\w+$", ""));
            }
            // @+id names are collected from every file, including values files.
            Matcher m = plusId.matcher(text);
            while (m.find()) idNames.add(m.group(1));
        }
        for (String n : idNames) defined.add("id/" + n);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder items = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // TreeSet order writes the entries sorted by type and then by name.
        for (String d : defined) {
            String[] tn = d.split("/");
            // Dots become underscores only for the lookup, matching R.java field names:
            // style/Theme.App is found as style/Theme_App but written with its dot.
            String id = ids.get(tn[0] + "/" + tn[1].replace('.', '_'));
            if (id == null) { System.err.println("not in R.java: " + d); continue; }
            pub.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(id).append("\"/>\n");
            // ids.xml gets only the id names that R.java also lists.
            if (tn[0].equals("id")) items.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
        }
        Files.createDirectories(out.resolve("values"));
        Files.write(out.resolve("values/public.xml"), (pub + "</resources>\n").getBytes("UTF-8"));
        Files.write(out.resolve("values/ids.xml"), (items + "</resources>\n").getBytes("UTF-8"));
    }
}
