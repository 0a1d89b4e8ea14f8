package modelClasses.csv;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Date;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

/**
 * What an ELD output file (or a printed log) is made from: its destination type (the
 * ELDDataFileCreatorTaskController codes), the carrier, the driver and the unidentified-driver
 * profile, the comment, the period, the charts the daily graphs are drawn on, the miles driven,
 * the email address to send it to and whether it is the scheduled transfer. The logbook reports
 * are filled in while the file is built.
 */
public class ELDDataFile
{
    private final int type;
    private final HosClient hosClient;
    private final Driver driver;
    private final Driver driverUnidentified;
    private final String fileComment;
    private final Date startDate;
    private final Date endDate;
    private final LineChart mChart;
    private final LineChart mChartPrint;
    private final double drivenMiles;
    private final boolean chartPainted;
    private final String email;
    private final boolean scheduledTransfer;
    private LogbookReport logbookReport;
    private LogbookReportUnidentified logbookReportUnidentified;

    public ELDDataFile(int type, HosClient hosClient, Driver driver, Driver driverUnidentified, String fileComment,
                       Date startDate, Date endDate, LineChart mChart, LineChart mChartPrint, double drivenMiles,
                       boolean chartPainted, String email, boolean scheduledTransfer)
    {
        this.type = type;
        this.hosClient = hosClient;
        this.driver = driver;
        this.driverUnidentified = driverUnidentified;
        this.fileComment = fileComment;
        this.startDate = startDate;
        this.endDate = endDate;
        this.mChart = mChart;
        this.mChartPrint = mChartPrint;
        this.drivenMiles = drivenMiles;
        this.chartPainted = chartPainted;
        this.email = email;
        this.scheduledTransfer = scheduledTransfer;
    }

    public double getDrivenMiles() { return drivenMiles; }

    public Driver getDriver() { return driver; }

    public Driver getDriverUnidentified() { return driverUnidentified; }

    public String getEmail() { return email; }

    public Date getEndDate() { return endDate; }

    public String getFileComment() { return fileComment; }

    public HosClient getHosClient() { return hosClient; }

    public LogbookReport getLogbookReport() { return logbookReport; }

    public LogbookReportUnidentified getLogbookReportUnidentified() { return logbookReportUnidentified; }

    public LineChart getmChart() { return mChart; }

    public Date getStartDate() { return startDate; }

    public int getType() { return type; }

    public boolean isChartPainted() { return chartPainted; }

    public boolean isScheduledTransfer() { return scheduledTransfer; }

    public void setLogbookReport(LogbookReport logbookReport) { this.logbookReport = logbookReport; }

    public void setLogbookReportUnidentified(LogbookReportUnidentified logbookReportUnidentified) { this.logbookReportUnidentified = logbookReportUnidentified; }
}
