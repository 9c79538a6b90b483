/*
 * Read and update REST endpoints for style settings under /v2/api/styleSettingDicts; no create or
 * delete is offered. Update loads the stored entry by id, copies only the fill colour and font
 * fields onto it and saves it, so other stored fields keep their values. A null body answers 422
 * and an unknown id 404, both with no body.
 */
package com.gardevik.tbq.web.rest.tbq.v2;

import com.codahale.metrics.annotation.Timed;
import com.gardevik.tbq.sqlite.domain.StyleSettingDict;
import com.gardevik.tbq.sqlite.services.StyleSettingDictService;
import com.gardevik.tbq.web.rest.vm.StyleSettingDictVM;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v2/api/styleSettingDicts")
public class StyleSettingDictResource {

    private final StyleSettingDictService styleSettingDictService;

    public StyleSettingDictResource(StyleSettingDictService styleSettingDictService) {
        this.styleSettingDictService = styleSettingDictService;
    }

    /**
     * 取得所有样式设置
     */
    @Timed
    @GetMapping("")
    public ResponseEntity<List<StyleSettingDict>> getAllStyleSettingDicts() {
        List<StyleSettingDict> styleSettingDicts = styleSettingDictService.findAll();
        return ResponseEntity.ok().body(styleSettingDicts);
    }

    /**
     * 返回样式设置信息
     */
    @Timed
    @GetMapping("/{id}")
    public ResponseEntity<?> getStyleSettingDictById(@PathVariable(required = true) Integer id) {
        StyleSettingDict r = styleSettingDictService.find(id);
        if (r == null) {
            return ResponseEntity.notFound().build();
        } else {
            // The Content-Length header is set to -1 explicitly, as in the other dictionary
            // lookups.
            return ResponseEntity.ok().contentLength(-1).body(r);
        }
    }

    /**
     * 更新样式设置
     */
    @Timed
    @PutMapping
    public ResponseEntity<?> updateStyleSettingDict(@RequestBody StyleSettingDictVM styleSettingDictVM) {
        if (styleSettingDictVM == null) {
            return ResponseEntity.status(HttpStatus.UNPROCESSABLE_ENTITY).build();
        }
        // The id in the body picks the row to change, and an unknown id gives 404 before anything
        // is written.
        StyleSettingDict styleSettingDict = styleSettingDictService.find(styleSettingDictVM.getId());
        if (styleSettingDict == null) {
            return ResponseEntity.notFound().build();
        }
        // These five setters are the whole set of fields changeable over this endpoint; values are
        // copied as sent, with no checks.
        styleSettingDict.setFillColor(styleSettingDictVM.getFillColor());
        styleSettingDict.setFontColor(styleSettingDictVM.getFontColor());
        styleSettingDict.setFontName(styleSettingDictVM.getFontName());
        styleSettingDict.setFontSize(styleSettingDictVM.getFontSize());
        styleSettingDict.setFontStyle(styleSettingDictVM.getFontStyle());

        styleSettingDictService.update(styleSettingDict);
        // Answers with the entity as modified in memory.
        return ResponseEntity.ok().body(styleSettingDict);
    }


}
