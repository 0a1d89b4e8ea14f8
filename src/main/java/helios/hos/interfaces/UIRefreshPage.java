package helios.hos.interfaces;

/**
 * A page that can be asked to reload what it shows.
 */
public interface UIRefreshPage {
    void refreshPage();
}
