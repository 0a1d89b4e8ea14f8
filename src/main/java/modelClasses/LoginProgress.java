package modelClasses;

/**
 * Progress of one login stage: how many of its items are done. A stage with no item count
 * (totalItems 0 or less) is indeterminate.
 */
public class LoginProgress
{
    private final LoginStage stage;
    private final int totalItems;
    private final int processedItems;
    private final int stageIndex;

    public LoginProgress(LoginStage stage, int totalItems, int processedItems, int stageIndex)
    {
        this.stage = stage;
        this.totalItems = totalItems;
        this.processedItems = processedItems;
        this.stageIndex = stageIndex;
    }

    public int getProcessedItems() { return processedItems; }

    public LoginStage getStage() { return stage; }

    public int getTotalItems() { return totalItems; }

    public boolean isIndeterminate() { return totalItems <= 0; }
}
