package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the PPT renderer behind /api/spark/ppt/gen: writes a plain
 * .pptx (the minimal OOXML package: one master, one layout, one theme) with a title slide and one
 * slide a chapter, each listing its sections, all taken from the outline it is given.
 */
final class PptxMaker {

    /** One slide: a title and its lines. */
    static final class Slide {
        final String title;
        final List<String> lines;

        Slide(String title, List<String> lines) {
            this.title = title;
            this.lines = lines;
        }
    }

    private static final String NS = "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" "
            + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" "
            + "xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";

    private PptxMaker() {
    }

    static byte[] make(String title, String subTitle, List<Slide> chapters) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int count = chapters.size() + 1;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            StringBuilder types = new StringBuilder(HEAD)
                    .append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">")
                    .append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>")
                    .append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>")
                    .append(override("/ppt/presentation.xml", "presentationml.presentation.main"))
                    .append(override("/ppt/slideMasters/slideMaster1.xml", "presentationml.slideMaster"))
                    .append(override("/ppt/slideLayouts/slideLayout1.xml", "presentationml.slideLayout"))
                    .append(override("/ppt/theme/theme1.xml", "theme"));
            for (int i = 1; i <= count; i++) {
                types.append(override("/ppt/slides/slide" + i + ".xml", "presentationml.slide"));
            }
            types.append("</Types>");
            put(zip, "[Content_Types].xml", types.toString());
            put(zip, "_rels/.rels", rels(rel(1, "officeDocument", "ppt/presentation.xml")));

            StringBuilder presRels = new StringBuilder(rel(1, "slideMaster", "slideMasters/slideMaster1.xml"))
                    .append(rel(2, "theme", "theme/theme1.xml"));
            StringBuilder ids = new StringBuilder();
            for (int i = 1; i <= count; i++) {
                presRels.append(rel(i + 2, "slide", "slides/slide" + i + ".xml"));
                ids.append("<p:sldId id=\"").append(255 + i).append("\" r:id=\"rId").append(i + 2).append("\"/>");
            }
            put(zip, "ppt/_rels/presentation.xml.rels", rels(presRels.toString()));
            put(zip, "ppt/presentation.xml", HEAD + "<p:presentation " + NS + ">"
                    + "<p:sldMasterIdLst><p:sldMasterId id=\"2147483648\" r:id=\"rId1\"/></p:sldMasterIdLst>"
                    + "<p:sldIdLst>" + ids + "</p:sldIdLst>"
                    + "<p:sldSz cx=\"12192000\" cy=\"6858000\"/><p:notesSz cx=\"6858000\" cy=\"9144000\"/>"
                    + "</p:presentation>");

            put(zip, "ppt/slideMasters/slideMaster1.xml", HEAD + "<p:sldMaster " + NS + ">"
                    + "<p:cSld><p:spTree>" + groupProps() + "</p:spTree></p:cSld>"
                    + "<p:clrMap bg1=\"lt1\" tx1=\"dk1\" bg2=\"lt2\" tx2=\"dk2\" accent1=\"accent1\" accent2=\"accent2\" "
                    + "accent3=\"accent3\" accent4=\"accent4\" accent5=\"accent5\" accent6=\"accent6\" hlink=\"hlink\" folHlink=\"folHlink\"/>"
                    + "<p:sldLayoutIdLst><p:sldLayoutId id=\"2147483649\" r:id=\"rId1\"/></p:sldLayoutIdLst>"
                    + "</p:sldMaster>");
            put(zip, "ppt/slideMasters/_rels/slideMaster1.xml.rels",
                    rels(rel(1, "slideLayout", "../slideLayouts/slideLayout1.xml") + rel(2, "theme", "../theme/theme1.xml")));
            put(zip, "ppt/slideLayouts/slideLayout1.xml", HEAD + "<p:sldLayout " + NS + " type=\"blank\">"
                    + "<p:cSld name=\"Blank\"><p:spTree>" + groupProps() + "</p:spTree></p:cSld>"
                    + "<p:clrMapOvr><a:masterClrMapping/></p:clrMapOvr></p:sldLayout>");
            put(zip, "ppt/slideLayouts/_rels/slideLayout1.xml.rels",
                    rels(rel(1, "slideMaster", "../slideMasters/slideMaster1.xml")));
            put(zip, "ppt/theme/theme1.xml", theme());

            put(zip, "ppt/slides/slide1.xml", slide(title, subTitle == null || subTitle.isEmpty() ? List.of() : List.of(subTitle)));
            for (int i = 0; i < chapters.size(); i++) {
                put(zip, "ppt/slides/slide" + (i + 2) + ".xml", slide(chapters.get(i).title, chapters.get(i).lines));
            }
            for (int i = 1; i <= count; i++) {
                put(zip, "ppt/slides/_rels/slide" + i + ".xml.rels", rels(rel(1, "slideLayout", "../slideLayouts/slideLayout1.xml")));
            }
        }
        return bytes.toByteArray();
    }

    private static String slide(String title, List<String> lines) {
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            body.append(paragraph(line, 2000));
        }
        if (body.length() == 0) {
            body.append("<a:p><a:endParaRPr lang=\"zh-CN\"/></a:p>");
        }
        return HEAD + "<p:sld " + NS + "><p:cSld><p:spTree>" + groupProps()
                + textBox(2, "Title", 457200, 457200, 11277600, 1143000, paragraph(title, 3600))
                + textBox(3, "Body", 457200, 1828800, 11277600, 4572000, body.toString())
                + "</p:spTree></p:cSld><p:clrMapOvr><a:masterClrMapping/></p:clrMapOvr></p:sld>";
    }

    private static String textBox(int id, String name, long x, long y, long cx, long cy, String paragraphs) {
        return "<p:sp><p:nvSpPr><p:cNvPr id=\"" + id + "\" name=\"" + name + "\"/><p:cNvSpPr txBox=\"1\"/><p:nvPr/></p:nvSpPr>"
                + "<p:spPr><a:xfrm><a:off x=\"" + x + "\" y=\"" + y + "\"/><a:ext cx=\"" + cx + "\" cy=\"" + cy + "\"/></a:xfrm>"
                + "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></p:spPr>"
                + "<p:txBody><a:bodyPr wrap=\"square\"/><a:lstStyle/>" + paragraphs + "</p:txBody></p:sp>";
    }

    private static String paragraph(String text, int size) {
        return "<a:p><a:r><a:rPr lang=\"zh-CN\" sz=\"" + size + "\"/><a:t>" + escape(text) + "</a:t></a:r></a:p>";
    }

    private static String groupProps() {
        return "<p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr>"
                + "<p:grpSpPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/>"
                + "<a:chOff x=\"0\" y=\"0\"/><a:chExt cx=\"0\" cy=\"0\"/></a:xfrm></p:grpSpPr>";
    }

    private static String theme() {
        StringBuilder colors = new StringBuilder("<a:clrScheme name=\"Plain\">")
                .append("<a:dk1><a:srgbClr val=\"000000\"/></a:dk1><a:lt1><a:srgbClr val=\"FFFFFF\"/></a:lt1>")
                .append("<a:dk2><a:srgbClr val=\"1F2937\"/></a:dk2><a:lt2><a:srgbClr val=\"F3F4F6\"/></a:lt2>");
        String[] accents = {"2563EB", "DC2626", "16A34A", "D97706", "7C3AED", "0891B2"};
        for (int i = 0; i < accents.length; i++) {
            colors.append("<a:accent").append(i + 1).append("><a:srgbClr val=\"").append(accents[i])
                    .append("\"/></a:accent").append(i + 1).append(">");
        }
        colors.append("<a:hlink><a:srgbClr val=\"2563EB\"/></a:hlink><a:folHlink><a:srgbClr val=\"7C3AED\"/></a:folHlink></a:clrScheme>");
        String fill = "<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>";
        String line = "<a:ln w=\"9525\">" + fill + "</a:ln>";
        String effect = "<a:effectStyle><a:effectLst/></a:effectStyle>";
        return HEAD + "<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" name=\"Plain\"><a:themeElements>"
                + colors
                + "<a:fontScheme name=\"Plain\"><a:majorFont><a:latin typeface=\"Arial\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/></a:majorFont>"
                + "<a:minorFont><a:latin typeface=\"Arial\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/></a:minorFont></a:fontScheme>"
                + "<a:fmtScheme name=\"Plain\"><a:fillStyleLst>" + fill + fill + fill + "</a:fillStyleLst>"
                + "<a:lnStyleLst>" + line + line + line + "</a:lnStyleLst>"
                + "<a:effectStyleLst>" + effect + effect + effect + "</a:effectStyleLst>"
                + "<a:bgFillStyleLst>" + fill + fill + fill + "</a:bgFillStyleLst></a:fmtScheme>"
                + "</a:themeElements></a:theme>";
    }

    private static String override(String part, String type) {
        return "<Override PartName=\"" + part + "\" ContentType=\"application/vnd.openxmlformats-officedocument." + type + "+xml\"/>";
    }

    private static String rels(String body) {
        return HEAD + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">" + body + "</Relationships>";
    }

    private static String rel(int id, String type, String target) {
        return "<Relationship Id=\"rId" + id + "\" Type=\"" + REL + type + "\" Target=\"" + target + "\"/>";
    }

    private static void put(ZipOutputStream zip, String name, String xml) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(xml.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
