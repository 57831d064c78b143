package jp.ne.wi2.psa.adapter.bean;

/**
 * One row of the option area ticket list: its id, name and time.
 */
public class TicketBean {
    private long id;
    private String name;
    private String time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
