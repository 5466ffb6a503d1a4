/*
 * Keeps a small sound table as three parallel lists of id, name and random value, and looks up any
 * one column from another. The constructor seeds four entries. add puts each new entry at index 0
 * of all three lists, which keeps them aligned and puts the latest entry first.
 */
package app.drarorio.posecare.util;

import java.util.ArrayList;

public class SoundsInfo {
    private int length;
    private ArrayList<Integer> id = new ArrayList<Integer>();
    private ArrayList<String> name = new ArrayList<String>();
    private ArrayList<Integer> random = new ArrayList<Integer>();

    private static final int MIN_RANGE_ID = 4;
    private static final int MIN_RANGE_RANDOM = 4;

    public SoundsInfo(){
        add(0, "错误提示音", 0);
        add(1, "鼓励提示音", 1);
        add(2, "累犯提示音", 2);
        add(3, "休息提示音", 3);
    }

    /**
     * Inserting at the front shifts earlier entries back. After the constructor the ids read 3, 2,
     * 1, 0, so findNameById(1) finds index 2 and returns the name added with id 1.
     */
    public void add(int id, String name, int random){
        this.id.add(0, id);
        this.name.add(0, name);
        this.random.add(0, random);
        length++;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Each lookup calls indexOf on the source list. A missing key gives -1, and get(-1) throws
     * IndexOutOfBoundsException; with duplicate keys, the most recently added match wins.
     */
    public int findIdByRandom(int random) {
        return this.id.get(this.random.indexOf(random));
    }

    public int findIdByName(String name) {
        return this.id.get(this.name.indexOf(name));
    }

    public String findNameById(int id) {
        return this.name.get(this.id.indexOf(id));
    }

    public String findNameByRandom(int random) {
        return this.name.get(this.random.indexOf(random));
    }

    public int findRandomByName(String name) {
        return this.random.get(this.name.indexOf(name));
    }

    public int findRandomById(int id) {
        return this.random.get(this.id.indexOf(id));
    }

    /**
     * Counts the calls to add, so it equals the size of each list.
     */
    public int getLength() {
        return length;
    }
}
