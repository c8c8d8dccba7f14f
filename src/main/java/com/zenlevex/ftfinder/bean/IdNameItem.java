/*
 * Plain holder pairing a boxed Long id, which may be null, with a name.
 */
package com.zenlevex.ftfinder.bean;

public class IdNameItem {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
