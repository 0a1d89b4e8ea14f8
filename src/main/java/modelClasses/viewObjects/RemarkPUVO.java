package modelClasses.viewObjects;

/**
 * Annotation choices for personal use: going to work or to rest, returning home, driving
 * bobtail.
 */
public class RemarkPUVO extends RemarkVO
{
    private boolean goingWork;
    private boolean goingRest;
    private boolean returningHome;
    private boolean drivingBobtail;

    public void setDrivingBobtail(boolean drivingBobtail) { this.drivingBobtail = drivingBobtail; }

    public void setGoingRest(boolean goingRest) { this.goingRest = goingRest; }

    public void setGoingWork(boolean goingWork) { this.goingWork = goingWork; }

    public void setReturningHome(boolean returningHome) { this.returningHome = returningHome; }
}
