/*
 * Keeps up to ten quote IDs as a browsing history with a position pos. InsertNext appends while
 * there is room, and once pos reaches the last slot it shifts the oldest out. getNext and getPrev
 * move pos, and each returns null at its end.
 */
package com.garneza.deepquotesrus;

import java.util.ArrayList;

public class HistoryArrayList extends ArrayList<String> {
    int capacity = 10;
    int pos = 0;

    public void InsertNext(String quoteID) {
        // When pos is 9, every entry shifts left by one and the new ID takes slot 9, dropping slot
        // 0.
        if (pos + 1 == capacity) {
            for (int i = 1; i < capacity; i++) {
                this.set(i - 1, this.get(i));
            }
            this.set(capacity - 1, quoteID);
        } else if (this.size() < capacity) {
            this.add(quoteID);
            this.pos++;
        } else {
            this.set(pos + 1, quoteID);
            this.pos++;
        }
    }

    public void DeleteTop() {
        this.remove(pos);
        if (pos > 0 && this.get(pos - 1) != null)
            pos--;
    }

    public String getNext() {
        if (this.size() > pos + 1 && this.get(pos + 1) != null) {
            pos++;
            return this.get(pos);
        } else
            return null;
    }

    public String getPrev() {
        if (pos <= 0)
            return null;
        else {
            pos--;
            return this.get(pos);
        }
    }
}
