/*
 * CRUD REST endpoints for the trade dictionary under /v2/api/tradeDicts, backed by
 * TradeDictService. Reads, updates and deletes work on one entry by id and answer 404 for an
 * unknown id. Add answers with the whole list rather than the new entry, so a client can refresh
 * from one call. A null body on update or add answers 422.
 */
package com.gardevik.tbq.web.rest.tbq.v2;

import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.sqlite.domain.TradeDict;
import com.gardevik.tbq.sqlite.services.TradeDictService;
import com.gardevik.tbq.web.rest.vm.TradeVM;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v2/api/tradeDicts")
public class TradeDictResource {

    private final TradeDictService tradeDictService;

    public TradeDictResource(TradeDictService tradeDictService) {
        this.tradeDictService = tradeDictService;
    }

    /**
     * 取得所有专业字典
     */
    @Timed
    @GetMapping("")
    public ResponseEntity<List<TradeDict>> getAllTradeDicts() {
        List<TradeDict> tradeDicts = tradeDictService.findAll();
        return ResponseEntity.ok().body(tradeDicts);
    }

    /**
     * 返回专业字典信息
     */
    @Timed
    @GetMapping("/{id}")
    public ResponseEntity<?> getTradeDictById(@PathVariable(required = true) Integer id) {
        TradeDict r = tradeDictService.find(id);
        if (r == null) {
            return ResponseEntity.notFound().build();
        } else {
            // The same explicit -1 Content-Length header as the other lookups.
            return ResponseEntity.ok().contentLength(-1).body(r);
        }
    }

    /**
     * 更新专业字典
     */
    @Timed
    @PutMapping
    public ResponseEntity<?> updateTrade(@RequestBody TradeVM tradeVM) {
        if (tradeVM == null) {
            return ResponseEntity.status(HttpStatus.UNPROCESSABLE_ENTITY).build();
        }
        // The lookup by body id comes first, so an unknown id gives 404 without writing.
        TradeDict tradeDict = tradeDictService.find(tradeVM.getId());
        if (tradeDict == null) {
            return ResponseEntity.notFound().build();
        }
        // Only description and trade change; any other stored fields keep their values.
        tradeDict.setDescription(tradeVM.getDescription());
        tradeDict.setTrade(tradeVM.getTrade());
        tradeDictService.update(tradeDict);
        return ResponseEntity.ok().body(tradeDict);
    }

    @Timed
    @DeleteMapping("/{id}")
    public ResponseEntity<?> deleteTrade(@PathVariable int id){
        TradeDict tradeDict = tradeDictService.find(id);
        if (tradeDict == null){
            // Unlike role deletion, a missing entry here gives 404.
            return ResponseEntity.notFound().build();
        }
        tradeDictService.delete(id);
        // Success is a 200 with an empty body.
        return ResponseEntity.ok().body(null);
    }

    /**
     * 添加专业字典，返回全部专业字典
     */
    @Timed
    @PostMapping
    public ResponseEntity<?> addTrade(@RequestBody TradeVM tradeVM) {
        if (tradeVM == null) {
            return ResponseEntity.status(HttpStatus.UNPROCESSABLE_ENTITY).build();
        }
        // Built fresh, so any id sent in the body is ignored.
        TradeDict tradeDict = new TradeDict();
        tradeDict.setDescription(tradeVM.getDescription());
        tradeDict.setTrade(tradeVM.getTrade());
        tradeDictService.insert(tradeDict);
        // The list is read again after the insert, so it holds the new entry along with every
        // other one.
        List<TradeDict> tradeDicts = tradeDictService.findAll();
        return ResponseEntity.ok().body(tradeDicts);
    }


}
