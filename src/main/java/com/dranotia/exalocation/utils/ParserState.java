package com.dranotia.exalocation.utils;

/**
 * Parser positions; the names are used as they stand.
 */
public enum ParserState{
    NONE,
    AP,
    AL,
    AA,
    PL,
    PP,
    LL,
    BDOTZBD,
    BDOT,
    WARUNEK,
    KW

}
