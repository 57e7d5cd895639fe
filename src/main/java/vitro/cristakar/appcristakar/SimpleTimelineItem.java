/*
 * Plain mutable data holder for one timeline entry: a title, a description, and two independent
 * flags marking it completed or current.
 */
package vitro.cristakar.appcristakar;

public class SimpleTimelineItem {
    public String title;
    public String description;
    public boolean completed;
    public boolean current;

    public SimpleTimelineItem(String title, String description, boolean completed, boolean current) {
        this.title = title;
        this.description = description;
        this.completed = completed;
        this.current = current;
    }
}
