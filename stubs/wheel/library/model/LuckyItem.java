// Stand-in for the LuckyWheel library's item, which no registry here serves: one wheel segment.
package wheel.library.model;

public class LuckyItem {
    public String text;
    public int icon;
    public int color;
}
