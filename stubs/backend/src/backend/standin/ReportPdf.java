/*
 * Part of the stand-in for the app's backend server (see BackendStandIn.java and stubs/backend/README.md).
 */
package backend.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

/** Renders the consumption report: a title with the user's name and the period, then one line per consumption. */
final class ReportPdf {

    /** One consumption as printed. */
    static final class Line {
        final OffsetDateTime date;
        final String meal;
        final String food;
        final double grams;
        final double kcal;

        Line(OffsetDateTime date, String meal, String food, double grams, double kcal) {
            this.date = date;
            this.meal = meal;
            this.food = food;
            this.grams = grams;
            this.kcal = kcal;
        }
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final float MARGIN = 50;
    private static final float LEADING = 15;
    private static final float BODY = 10;
    private static final float[] COLUMNS = {MARGIN, 150, 215, 455};
    private static final float RIGHT = PDRectangle.A4.getWidth() - MARGIN;

    private ReportPdf() {
    }

    static byte[] render(String userName, OffsetDateTime from, OffsetDateTime to, List<Line> lines) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            // Liberation Sans ships inside the pdfbox jar and covers Latin and Cyrillic (en, bg, mk food names).
            PDType0Font font;
            try (InputStream ttf = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
                font = PDType0Font.load(doc, ttf);
            }
            PDDocumentInformation info = doc.getDocumentInformation();
            info.setTitle("Consumption report " + DAY.format(from) + " - " + DAY.format(to));
            info.setAuthor(userName);

            Writer w = new Writer(doc, font);
            w.text(MARGIN, 16, "Consumption report: " + userName);
            w.newLine(LEADING + 6);
            w.text(MARGIN, BODY + 1, "Period: " + DAY.format(from) + " - " + DAY.format(to) + "    Entries: " + lines.size());
            w.newLine(LEADING * 2);
            String[] header = {"Date", "Meal", "Food", "Amount"};
            for (int i = 0; i < header.length; i++) {
                w.text(COLUMNS[i], BODY, header[i]);
            }
            w.textRight(RIGHT, BODY, "kcal");
            w.newLine(LEADING);

            double totalKcal = 0;
            for (Line line : lines) {
                w.text(COLUMNS[0], BODY, DAY_TIME.format(line.date));
                w.text(COLUMNS[1], BODY, line.meal);
                w.text(COLUMNS[2], BODY, w.fit(line.food, COLUMNS[3] - COLUMNS[2] - 8, BODY));
                w.text(COLUMNS[3], BODY, String.format(Locale.ROOT, "%.0f g", line.grams));
                w.textRight(RIGHT, BODY, String.format(Locale.ROOT, "%.0f", line.kcal));
                w.newLine(LEADING);
                totalKcal += line.kcal;
            }
            w.newLine(LEADING / 2);
            w.text(COLUMNS[0], BODY, "Total");
            w.textRight(RIGHT, BODY, String.format(Locale.ROOT, "%.0f", totalKcal));
            w.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Writes text top-down, starting a new page when the current one is full. */
    private static final class Writer {
        private final PDDocument doc;
        private final PDType0Font font;
        private PDPageContentStream stream;
        private float y;

        Writer(PDDocument doc, PDType0Font font) throws IOException {
            this.doc = doc;
            this.font = font;
            newPage();
        }

        private void newPage() throws IOException {
            if (stream != null) {
                stream.close();
            }
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            stream = new PDPageContentStream(doc, page);
            y = page.getMediaBox().getHeight() - MARGIN;
        }

        void newLine(float height) throws IOException {
            y -= height;
            if (y < MARGIN) {
                newPage();
            }
        }

        void text(float x, float size, String s) throws IOException {
            stream.beginText();
            stream.setFont(font, size);
            stream.newLineAtOffset(x, y);
            stream.showText(printable(s));
            stream.endText();
        }

        void textRight(float right, float size, String s) throws IOException {
            String p = printable(s);
            text(right - font.getStringWidth(p) / 1000 * size, size, p);
        }

        /** Cuts s with an ellipsis so it fits in width. */
        String fit(String s, float width, float size) throws IOException {
            String p = printable(s);
            if (font.getStringWidth(p) / 1000 * size <= width) {
                return p;
            }
            while (!p.isEmpty() && font.getStringWidth(p + "...") / 1000 * size > width) {
                p = p.substring(0, p.length() - 1);
            }
            return p + "...";
        }

        /** Replaces characters the font has no glyph for (and control characters) with '?'. */
        private String printable(String s) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                String c = new String(Character.toChars(cp));
                boolean ok = !Character.isISOControl(cp);
                if (ok) {
                    try {
                        font.encode(c);
                    } catch (IllegalArgumentException e) {
                        ok = false;
                    }
                }
                sb.append(ok ? c : "?");
                i += Character.charCount(cp);
            }
            return sb.toString();
        }

        void close() throws IOException {
            stream.close();
        }
    }
}
