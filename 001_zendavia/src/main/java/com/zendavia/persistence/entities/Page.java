/*
 * Maps a page row with its key, title and long text, links to a locale and to an author user, and
 * a status stored as a number.
 */
package com.zendavia.persistence.entities;

import com.zendavia.render.Renderable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

/**
 * A text page written by a user, found by its key.
 */
@Entity(name = "page")
public class Page extends AbstractEntity<Page> implements Renderable {

    /**
     * locale_id holds the id of a Locale row.
     */
    @ManyToOne
    @JoinColumn(name = "locale_id")
    private Locale locale;

    // Stored by ordinal, in the order of the PageStatus constants.
    @Enumerated(EnumType.ORDINAL)
    private PageStatus status;

    /**
     * Stored in the column page_key.
     */
    @Basic
    @Column(name = "page_key")
    private String pageKey;

    /**
     * author_id holds the id of the User who wrote the page.
     */
    @ManyToOne
    @JoinColumn(name = "author_id")
    private User author;

    @Basic
    private String title;

    @Lob
    private String text;

    public Locale getLocale() {
        return locale;
    }

    /**
     * No cascade is declared, so the Locale is not saved along with the page.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public PageStatus getStatus() {
        return status;
    }

    public void setStatus(PageStatus status) {
        this.status = status;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public User getAuthor() {
        return author;
    }

    /**
     * No cascade is declared here either, so the User is not saved along with the page.
     */
    public void setAuthor(User author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
