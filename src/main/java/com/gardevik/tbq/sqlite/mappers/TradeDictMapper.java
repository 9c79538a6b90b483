/*
 * Declares lookup, listing and single-id writes for TradeDict entries keyed by tradeDictID.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.TradeDict;

import java.util.List;

public interface TradeDictMapper {
    TradeDict find(Integer tradeDictID);

    List<TradeDict> findAll();

    void insert(TradeDict tradeDict);

    void delete(Integer tradeDictID);

    void update(TradeDict tradeDict);
}
