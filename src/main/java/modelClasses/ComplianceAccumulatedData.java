package modelClasses;

/**
 * One row of table_accumulated_data_table: when an activity started or stopped. The column
 * start_or_stop holds the STARTORSTOP code.
 */
public class ComplianceAccumulatedData
{
    public String activity;
    public STARTORSTOP startOrStop;
    public long timeOfActivity;

    public enum STARTORSTOP
    {
        STOP(0),
        START(1);

        private final int code;

        STARTORSTOP(int code) { this.code = code; }

        public int getCode() { return code; }
    }
}
