package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the carrier backend's SOAP layer (the ASMX web service webServices.WebServiceControl
 * posts to): reads the operation and its parameters out of the envelope the app writes, and wraps
 * an answer as the "&lt;Op&gt;Result" element that WebServicesHelper.parseXML looks up.
 * The app puts some parameters in unescaped (JSON), so parameters are read by tag
 * rather than with an XML parser.
 */
final class Soap {

    private static final Pattern BODY_OPERATION = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(\\w+)");
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos|nbsp);");

    private final String body;
    final String operation;

    Soap(String soapAction, String body) {
        this.body = body;
        String op = null;
        if (soapAction != null && !soapAction.trim().isEmpty()) {
            String a = soapAction.replace("\"", "").trim();
            op = a.substring(a.lastIndexOf('/') + 1);
        }
        if (op == null || op.isEmpty()) {
            Matcher m = BODY_OPERATION.matcher(body);
            op = m.find() ? m.group(1) : "";
        }
        this.operation = op;
    }

    /** Text of the first element of that name, entities decoded; "" when absent. */
    String get(String name) {
        return decode(rawOf(name));
    }

    int getInt(String name) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    long getLong(String name) {
        try {
            return Long.parseLong(get(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The &lt;int&gt; items inside an array parameter such as HOSHeaderId. */
    List<Integer> getInts(String name) {
        List<Integer> list = new ArrayList<>();
        Matcher m = Pattern.compile("<int>\\s*(-?\\d+)\\s*</int>").matcher(rawOf(name));
        while (m.find()) list.add(Integer.parseInt(m.group(1)));
        return list;
    }

    private String rawOf(String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : "";
    }

    static String decode(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r;
            switch (e) {
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "amp": r = "&"; break;
                case "quot": r = "\""; break;
                case "apos": r = "'"; break;
                // android.text.Html.escapeHtml writes a run of spaces as "&nbsp; ".
                case "nbsp": r = " "; break;
                default:
                    int cp = e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
                    r = new String(Character.toChars(cp));
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The envelope answering operation with result as the text of its Result element. */
    static String response(String operation, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>"
                + escape(result == null ? "" : result)
                + "</" + operation + "Result></" + operation + "Response></soap:Body></soap:Envelope>";
    }

    /** A Result element holding child elements (already XML) rather than text. */
    static String responseXml(String operation, String innerXml) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>"
                + innerXml
                + "</" + operation + "Result></" + operation + "Response></soap:Body></soap:Envelope>";
    }
}
