/*
 * Enumerated states; PressureXmlHandler's state fields start at NONE.
 */
package app.weather;

public enum Condition {
	NONE, AP, AL, AA, PL, PP,LL,BDOTZBD, BDOT, WARUNEK, KW
};
