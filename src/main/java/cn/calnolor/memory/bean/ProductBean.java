/*
 * Response holding the product list. Unlike the Kotlin beans, these fields have no defaults, so
 * data, tags and the strings stay null when the response omits them.
 */
package cn.calnolor.memory.bean;

import java.util.List;

/**
 * The product list. Java fields, so callers may take data as a mutable list and read tags
 * after a null check.
 */
public class ProductBean extends Bean {
    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String name;
        public String slogan;
        public String icon;
        public String link;
        public int is_lock;
        public List<String> tags;
        public double max_amount;
        public double rate;
        public String perid;
    }
}
