/*
 * Holds the item-type codes and declares access to StyleSettingDict entries keyed by itemID,
 * including single-column updates of fill colour and font style.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.StyleSettingDict;

import java.util.List;

public interface StyleSettingDictMapper {
    /**
     * Item-type codes run from 0 to 13 with no gaps or repeats; as interface fields they are
     * implicitly public, static and final, and being Integer objects they are best compared with
     * equals rather than ==.
     */
    static final Integer itBill = 0;         // 单位工程|itBill:
    static final Integer itElement = 1;      // 要素|itElement:
    static final Integer itPage = 2;         // 页|itPage:
    static final Integer itHeading = 3;      // 分部标题|itHeading:
    static final Integer itSubHeading1 = 4;  // 章名|itSubHeading1:
    static final Integer itSubHeading2 = 5;  // 节名|itSubHeading2:
    static final Integer itOterHeading = 6;  // 其它标题（含单表）|itOterHeading:
    static final Integer itBillItem = 7;     // 清单|itBillItem:
    static final Integer itSubBillItem = 8;  // 子目|itSubBillItem:
    static final Integer itRateItem = 9;     // 工料|itRateItem:
    static final Integer itNote = 10;        // 说明|itNote:
    static final Integer itCompositeItem = 11;        // 人材机|ItCompositeItem:
    static final Integer itResourceItem = 12;         // 资源|ItResourceItem:
    static final Integer preliminariesItem = 13;      // 规费、税金、其他费用|PreliminariesItem:

    StyleSettingDict find(Integer itemID);

    List<StyleSettingDict> findAll();

    void insert(StyleSettingDict styleSettingDict);

    void delete(Integer itemID);

    void update(StyleSettingDict styleSettingDict);

    /**
     * Takes the new value first and the itemID second, the reverse of StyleSettingMapper's
     * updateFillColorByItemID.
     */
    void updateFillColorByItemID(Integer fillColor, Integer itemID);

    void updateFontStyleByItemID(Integer fontStyle, Integer itemID);
}
