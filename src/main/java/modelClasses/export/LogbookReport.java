/*
 * Bundles one day's header, its event sections and its remarks list.
 */
package modelClasses.export;

import java.util.ArrayList;
import java.util.List;

/**
 * A driver's ELD record of one day: header, event sections and remarks.
 */
public class LogbookReport
{
    /**
     * Null until setHeader runs.
     */
    private LogbookHeader header;
    /**
     * Final and created with the report, so no setter replaces it; callers fill its lists through
     * getEvents.
     */
    private final LogbookEvents events = new LogbookEvents();
    private List<LogbookRemark> remarks = new ArrayList<>();

    public LogbookEvents getEvents() { return events; }

    public LogbookHeader getHeader() { return header; }

    public List<LogbookRemark> getRemarks() { return remarks; }

    public void setHeader(LogbookHeader header) { this.header = header; }

    public void setRemarks(List<LogbookRemark> remarks) { this.remarks = remarks; }
}
