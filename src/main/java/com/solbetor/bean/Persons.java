/*
 * Mutable data holder with public fields; each of the four constructors fills a different subset,
 * and fields it skips stay null. Only title, source, source_type, type, public_time and detail_a
 * are set by all four.
 */
package com.solbetor.bean;

import java.util.List;

public class Persons {

    public String title;
    public String source;
    public String source_type;
    public String type;
    public String public_time;
    public String detail_a;
    /**
     * Set only by the first and fourth constructors.
     */
    public List<String> detialImags;

    /**
     * contents, data_id and page_view are set by every constructor except the first.
     */
    public String contents;
    public String data_id;
    public String page_view;
    /**
     * Kept as a String and filled only by the fourth constructor, so nothing keeps it in step with
     * imgs.size().
     */
    public String img_num;
    public List<String> imgs;

    /**
     * imgs comes before detialImags here; both list references are stored as given, not copied, so
     * later changes to the caller's lists show through.
     */
    public Persons(String title, String source, String source_type, String type,
                   String public_time, String detail_a, List<String> imgs,List<String> detialImags) {
        this.title = title;
        this.source = source;
        this.source_type = source_type;
        this.type = type;
        this.public_time = public_time;
        this.detail_a = detail_a;
        this.imgs = imgs;
        this.detialImags = detialImags;
    }

    /**
     * Nine String parameters means swapped arguments still compile, so keep the order contents,
     * data_id, detail_a, page_view, public_time, source, source_type, title, type.
     */
    public Persons(String contents, String data_id, String detail_a,
                   String page_view, String public_time, String source,
                   String source_type, String title, String type) {
        this.contents = contents;
        this.data_id = data_id;
        this.detail_a = detail_a;
        this.page_view = page_view;
        this.public_time = public_time;
        this.source = source;
        this.source_type = source_type;
        this.title = title;
        this.type = type;
    }

    /**
     * Like the previous constructor plus imgs; img_num and detialImags stay null.
     */
    public Persons(String contents, String data_id, String detail_a,
                   String page_view, String public_time, String source,
                   String source_type, String title, String type,List<String> imgs) {
        this.contents = contents;
        this.data_id = data_id;
        this.detail_a = detail_a;
        this.page_view = page_view;
        this.public_time = public_time;
        this.source = source;
        this.source_type = source_type;
        this.title = title;
        this.type = type;
        this.imgs = imgs;
    }


    /**
     * Only constructor that sets every field; img_num precedes imgs, then detialImags.
     */
    public Persons(String contents, String data_id, String detail_a,
                   String page_view, String public_time, String source,
                   String source_type, String title, String type,String img_num,List<String> imgs,List<String> detialImags) {
        this.contents = contents;
        this.data_id = data_id;
        this.detail_a = detail_a;
        this.page_view = page_view;
        this.public_time = public_time;
        this.source = source;
        this.source_type = source_type;
        this.title = title;
        this.type = type;
        this.img_num = img_num;
        this.imgs = imgs;
        this.detialImags = detialImags;
    }



}
