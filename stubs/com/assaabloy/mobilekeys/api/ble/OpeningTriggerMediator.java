// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpeningTriggerMediator {
    public interface ReaderOpener {
        void openReader(Reader reader, OpeningType openingType);
    }

    private final List<OpeningTrigger> triggers = new CopyOnWriteArrayList<>();
    private final List<Reader> readers = new CopyOnWriteArrayList<>();
    private final ReaderOpener opener;
    private volatile boolean started;

    public OpeningTriggerMediator(ReaderOpener opener) {
        this.opener = opener;
    }

    public boolean addAll(Collection<? extends OpeningTrigger> added) {
        for (OpeningTrigger trigger : added) {
            if (!triggers.contains(trigger)) {
                triggers.add(trigger);
                trigger.attach(this);
            }
        }
        return !added.isEmpty();
    }

    public boolean removeAll(Collection<? extends OpeningTrigger> removed) {
        boolean changed = false;
        for (OpeningTrigger trigger : removed) {
            if (triggers.remove(trigger)) {
                trigger.detach();
                changed = true;
            }
        }
        return changed;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
        notifyTriggers();
    }

    public List<Reader> listReaders() {
        return started ? new ArrayList<>(readers) : new ArrayList<Reader>();
    }

    public void readerInRange(Reader reader) {
        readerOutOfRange(reader.getName());
        readers.add(reader);
        notifyTriggers();
    }

    public void readerOutOfRange(String name) {
        for (Reader reader : readers) {
            if (reader.getName().equals(name)) {
                readers.remove(reader);
            }
        }
        notifyTriggers();
    }

    public void openReader(Reader reader, OpeningType openingType) {
        opener.openReader(reader, openingType);
    }

    private void notifyTriggers() {
        for (OpeningTrigger trigger : triggers) {
            trigger.onReadersChanged();
        }
    }
}
