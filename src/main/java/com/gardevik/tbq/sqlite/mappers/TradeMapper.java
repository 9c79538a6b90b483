/*
 * Declares access to Trade records by id or by user, with a bulk delete for all of one user's
 * trades.
 */
package com.gardevik.tbq.sqlite.mappers;

import com.gardevik.tbq.sqlite.domain.Trade;

import java.util.List;

public interface TradeMapper {

    Trade find(Integer id);

    List<Trade> findByUserID(Integer userID);

    List<Trade> findAll();

    void insert(Trade trade);

    void delete(Integer id);

    void deleteByUserID(Integer userID);

    void update(Trade trade);
}
