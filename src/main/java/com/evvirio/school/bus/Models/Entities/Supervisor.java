/*
 * Holds the supervisor read from the server together with the nested bus, whose id forms the
 * server paths for attendance and bus location.
 */
package com.evvirio.school.bus.Models.Entities;

/**
 * The signed-in supervisor, read from supervisors/<auth uid>, and the bus it supervises.
 */
public class Supervisor {
    private String uid;
    private Bus bus;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Bus getBus() {
        return bus;
    }

    public void setBus(Bus bus) {
        this.bus = bus;
    }

    /**
     * A null bus is turned into an error by SupervisorRepository before callers reach getId().
     */
    public static class Bus {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
