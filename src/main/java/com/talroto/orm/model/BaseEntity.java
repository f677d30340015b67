package com.talroto.orm.model;

/**
 * 实体基类，Dao 的泛型上界；不声明字段，子类的每个字段都映射为一列
 */
public abstract class BaseEntity {
}
