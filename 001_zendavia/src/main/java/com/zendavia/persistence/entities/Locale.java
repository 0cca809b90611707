package com.zendavia.persistence.entities;

import com.zendavia.render.Renderable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * A locale: its abbreviation (such as "en"), its name in English and its name in itself.
 */
@Entity(name = "locales")
public class Locale extends AbstractEntity<Locale> implements Renderable {

    @Basic
    private String abbr;

    @Basic
    @Column(name = "general_name")
    private String generalName;

    @Basic
    @Column(name = "local_name")
    private String localName;

    public String getAbbr() {
        return abbr;
    }

    public String getGeneralName() {
        return generalName;
    }

    public String getLocalName() {
        return localName;
    }
}
