/*
 * One titled section of dates; count decides how many items the adapter serves.
 */
package org.zalvino.horizontal.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基本的数据组成单元
 */
public class DateGroup implements Serializable {
    public String title;
    public ArrayList items;
    public int count;
}
