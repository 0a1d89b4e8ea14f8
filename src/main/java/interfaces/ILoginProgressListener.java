package interfaces;

import modelClasses.LoginProgress;

/**
 * Progress of the login data download, stage by stage.
 */
public interface ILoginProgressListener {
    void onProgressUpdate(LoginProgress progress);
}
