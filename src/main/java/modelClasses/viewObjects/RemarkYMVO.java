package modelClasses.viewObjects;

/**
 * Annotation choices for yard moves: loading, unloading, working in the yard.
 */
public class RemarkYMVO extends RemarkVO
{
    private boolean loading;
    private boolean unloading;
    private boolean workingYard;

    public void setLoading(boolean loading) { this.loading = loading; }

    public void setUnloading(boolean unloading) { this.unloading = unloading; }

    public void setWorkingYard(boolean workingYard) { this.workingYard = workingYard; }
}
