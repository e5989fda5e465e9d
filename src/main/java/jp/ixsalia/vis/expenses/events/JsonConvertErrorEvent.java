/*
 * Pairs a Class object, passed in as error, with a JSON string; both are public final fields.
 */
package jp.ixsalia.vis.expenses.events;

public class JsonConvertErrorEvent {
    public final Class mClass;
    public final String json;

    public JsonConvertErrorEvent(Class error, String json) {
        mClass = error;
        this.json = json;
    }
}
