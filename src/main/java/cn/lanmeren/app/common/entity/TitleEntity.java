/*
 * Turns a JSON category list into TitleEntity objects that can be sorted by id. Both public
 * parsers take a named array from the top-level object and pass it to the shared private loop,
 * which reads cat_id and cat_name from each element. Collections.sort uses compareTo, which
 * compares the Integer ids.
 */
package cn.lanmeren.app.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一个分类标签：cat_id 与 cat_name，按 id 排序
 */
public class TitleEntity implements Comparable<TitleEntity> {

    private Integer titleid;
    private String titleName;

    public Integer getTitleid() {
        return titleid;
    }

    public String getTitleName() {
        return titleName;
    }

    /**
     * 解析 catlist.json：{"data":[{"cat_id":1,"cat_name":"..."},...]}
     */
    public ArrayList<TitleEntity> getListEntity(String json) throws JSONException {
        // Reads no field of this, so any instance, even a new empty one, can act as the parser.
        return parse(new JSONObject(json).getJSONArray("data"));
    }

    /**
     * 解析 category.json：{"category":[{"cat_id":1,"cat_name":"..."},...]}
     */
    public ArrayList<TitleEntity> get_CategoryListEntity(String json) throws JSONException {
        return parse(new JSONObject(json).getJSONArray("category"));
    }

    /**
     * Keeps the array order. A missing cat_id or cat_name, or an element that is not an object,
     * throws JSONException, and the whole list fails.
     */
    private ArrayList<TitleEntity> parse(JSONArray array) throws JSONException {
        ArrayList<TitleEntity> list = new ArrayList<TitleEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            TitleEntity entity = new TitleEntity();
            entity.titleid = object.getInt("cat_id");
            entity.titleName = object.getString("cat_name");
            list.add(entity);
        }
        return list;
    }

    @Override
    public int compareTo(TitleEntity another) {
        // Only parse sets ids, so an instance built any other way has a null id and throws
        // NullPointerException here.
        return titleid.compareTo(another.titleid);
    }
}
