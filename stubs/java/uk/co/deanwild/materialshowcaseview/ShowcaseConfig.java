// Small stand-in for uk.co.deanwild.materialshowcaseview.ShowcaseConfig (library not served): holds the
// delay, in milliseconds, before each help item of a sequence shows.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private int delay;

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }
}
