package com.Xt.WawaCartoon;

/**
 * 周边页的"周边"版块：只作为SurroundLayout的字段类型出现，没有内容。
 */
public class SurroundSurrLayout {
}
