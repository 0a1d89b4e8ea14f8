package modelClasses;

/**
 * An alert shown to a driver (a row of the notification table): when it was raised (seconds),
 * its subject and body.
 */
public class Notification
{
    private final int HOSDriverId;
    private final long occurrenceTime;
    private final String subject;
    private final String body;

    public Notification(int HOSDriverId, long occurrenceTime, String subject, String body)
    {
        this.HOSDriverId = HOSDriverId;
        this.occurrenceTime = occurrenceTime;
        this.subject = subject;
        this.body = body;
    }

    public String getBody() { return body; }

    public int getHOSDriverId() { return HOSDriverId; }

    public long getOccurrenceTime() { return occurrenceTime; }

    public String getSubject() { return subject; }
}
