package com.zendetra.landlordmanage.view.TreeView.Bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Desc 树形所属父亲属性
 */
@Target(ElementType.FIELD)// 标记可以注解在哪些元素上，这里注解在属性上
@Retention(RetentionPolicy.RUNTIME) // 标记注解保存的级别，这里指的是注解保存在运行时
public @interface TreeNodePid {
}
