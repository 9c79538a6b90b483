/*
 * Declares access to StyleSetting records per id or per user, with a bulk delete by user.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.StyleSetting;

import java.util.List;

public interface StyleSettingMapper {

    StyleSetting find(Integer id);

    List<StyleSetting> findByUserID(Integer userID);

    List<StyleSetting> findAll();

    void insert(StyleSetting styleSetting);

    void delete(Integer id);

    void deleteByUserID(Integer userID);

    void update(StyleSetting styleSetting);

    /**
     * Takes itemID first, then the fill colour.
     */
    void updateFillColorByItemID(Integer itemID, Integer fillColor);
}
