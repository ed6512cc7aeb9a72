// Build step: points the support-library names in the classes of the two served AARs built
// before androidx (material-dialogs 0.9, materialprogressbar) at their androidx classes, as
// Android's jetifier does. Usage: java tools/Jetify.java <classes.jar> <output dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Copies each .class entry of a jar into an output directory at its path inside the jar, with
 * support-library names in its constant pool replaced by androidx names. main walks the jar,
 * rewrite re-emits one class file's constant pool, and map applies MAP to each UTF-8 constant.
 * Only string constants change, so pool indices and everything after the pool stay as they were.
 */
public class Jetify {
    /**
     * Pairs apply in order as plain substring replacements, so the exact RecyclerView and
     * layout-manager names must come before the broad v7/widget/ prefix, or they would land in
     * androidx/appcompat/widget.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/content/res/ResourcesCompat", "androidx/core/content/res/ResourcesCompat"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"},
        {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
    };

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Resources, the manifest and directories are not copied.
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path target = out.resolve(e.getName());
                Files.createDirectories(target.getParent());
                Files.write(target, rewrite(in.readAllBytes()));
            }
        }
    }

    static String map(String s) {
        // Matches anywhere in the string, so descriptors such as
        // "Landroid/support/annotation/NonNull;" change too. Example:
        // android/support/v7/widget/LinearLayoutManager becomes
        // androidx/recyclerview/widget/LinearLayoutManager at its own pair, and the later prefix
        // pair then no longer matches.
        for (String[] m : MAP) s = s.replace(m[0], m[1]);
        return s;
    }

    /** Copies the class file, rewriting each CONSTANT_Utf8 entry of its constant pool. */
    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bytes);
        // Magic number, then minor and major version, copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool entries are numbered from 1 to count-1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the class format's two-byte length and modified UTF-8,
                // and writeUTF throws if a mapped string's encoding exceeds 65535 bytes.
                case 1: out.writeUTF(map(in.readUTF())); break;
                // Long and double constants take two pool slots, so the next index is skipped.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // A method handle holds one kind byte and a two-byte reference index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("constant tag " + tag);
            }
        }
        // Fields, methods and attributes refer to the pool only by index, so they are copied as
        // they are.
        in.transferTo(out);
        return bytes.toByteArray();
    }
}
