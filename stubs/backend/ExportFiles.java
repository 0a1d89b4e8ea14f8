package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's export service: writes the ELD output file (FMCSA / Canada) and the
 * print/display logs PDF from the events the backend holds for a driver.
 */
final class ExportFiles {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMddyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    private ExportFiles() {
    }

    /** Header segment, one line per event, end segment; each line in comma-separated fields. */
    static byte[] eldOutputFile(JsonObject driver, JsonObject carrier, List<JsonObject> events, String comment,
                                LocalDate from, LocalDate to, ZoneId zone) {
        StringBuilder f = new StringBuilder();
        f.append("ELD File Header Segment:\n");
        f.append(join(Backend.str(driver, "lastName"), Backend.str(driver, "firstName"), Backend.str(driver, "hosUserName"),
                Backend.str(driver, "licenseState"), Backend.str(driver, "licenseNumber"))).append('\n');
        f.append(join(Backend.str(carrier, "carrierId"), Backend.str(carrier, "carrierName"))).append('\n');
        f.append(join(Backend.str(driver, "ruleSetName"), from.format(DATE), to.format(DATE))).append('\n');
        f.append(join(comment)).append('\n');
        f.append("ELD Event List:\n");
        for (JsonObject e : events) {
            ZonedDateTime t = Instant.ofEpochSecond(Backend.l(e, "e3")).atZone(zone);
            f.append(join(Integer.toHexString(Backend.i(e, "e24")), String.valueOf(Backend.i(e, "e25")),
                    String.valueOf(Backend.i(e, "e26")), String.valueOf(Backend.i(e, "e27")), String.valueOf(Backend.i(e, "e28")),
                    t.format(DATE), t.format(TIME), Backend.str(e, "e15"), Backend.str(e, "e29"), Backend.str(e, "e13"),
                    Backend.str(e, "e14"), Backend.str(e, "e6"), Backend.str(e, "e48"))).append('\n');
        }
        f.append("End of File:\n");
        return f.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Last name (5 letters), last 4 of the license, the end date, and a unique number. */
    static String fileName(JsonObject driver, LocalDate to) {
        String last = Backend.str(driver, "lastName").replaceAll("[^A-Za-z]", "");
        String license = Backend.str(driver, "licenseNumber").replaceAll("[^A-Za-z0-9]", "");
        return last.substring(0, Math.min(5, last.length()))
                + license.substring(Math.max(0, license.length() - 4))
                + to.format(DATE) + "-" + System.currentTimeMillis() % 10_000_000_000L + ".csv";
    }

    /** Eight characters of the last name, then the dates: the start date sits at index 9. */
    static String canadaPdfName(JsonObject driver, LocalDate from, LocalDate to) {
        String last = (Backend.str(driver, "lastName").replaceAll("[^A-Za-z]", "") + "________").substring(0, 8);
        return last + "-" + from.format(DATE) + "-" + to.format(DATE) + ".pdf";
    }

    /** The daily logs as a text PDF: the driver and carrier, then one line per event. */
    static byte[] logsPdf(JsonObject driver, JsonObject carrier, List<JsonObject> events, String comment,
                          LocalDate from, LocalDate to, ZoneId zone) {
        DateTimeFormatter when = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        List<String> lines = new ArrayList<>();
        lines.add("Daily logs " + from + " to " + to);
        lines.add("Driver: " + Backend.str(driver, "firstName") + " " + Backend.str(driver, "lastName")
                + " (" + Backend.str(driver, "hosUserName") + "), licence " + Backend.str(driver, "licenseState")
                + " " + Backend.str(driver, "licenseNumber"));
        lines.add("Carrier: " + Backend.str(carrier, "carrierName") + " " + Backend.str(carrier, "carrierAddress"));
        lines.add("Comment: " + comment);
        lines.add("");
        for (JsonObject e : events) {
            lines.add(Instant.ofEpochSecond(Backend.l(e, "e3")).atZone(zone).format(when)
                    + "  " + Backend.str(e, "e20")
                    + "  " + Backend.str(e, "e11") + " " + Backend.str(e, "e12")
                    + "  odometer " + Backend.str(e, "e15")
                    + "  " + Backend.str(e, "e6")
                    + "  " + Backend.str(e, "e50"));
        }
        return pdf(lines);
    }

    private static String join(String... fields) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < fields.length; k++) {
            if (k > 0) b.append(',');
            b.append(fields[k] == null ? "" : fields[k].replace(",", " ").replace("\n", " "));
        }
        return b.toString();
    }

    /** A plain PDF (Helvetica, A4), 60 lines a page. */
    private static byte[] pdf(List<String> lines) {
        List<List<String>> pages = new ArrayList<>();
        for (int k = 0; k < lines.size(); k += 60) pages.add(lines.subList(k, Math.min(lines.size(), k + 60)));
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int p = 0; p < pages.size(); p++) {
            StringBuilder text = new StringBuilder("BT /F1 9 Tf 12 TL 40 800 Td\n");
            for (String line : pages.get(p)) {
                text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                        .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            text.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int k = 0; k < objects.size(); k++) {
            offsets.add(out.length());
            out.append(k + 1).append(" 0 obj\n").append(objects.get(k)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
