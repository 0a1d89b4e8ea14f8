package modelClasses.export;

/**
 * The unidentified driving records of one day: header and the driving events (list1).
 */
public class LogbookReportUnidentified
{
    private LogbookHeaderUnidentified header;
    private final LogbookEvents events = new LogbookEvents();

    public LogbookEvents getEvents() { return events; }

    public void setHeader(LogbookHeaderUnidentified header) { this.header = header; }
}
