/*
 * Checks where SendDemo ends the chunks of a demo payload.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.CellInfo.CellInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * How the demo payload of the chunked device types is split.
 */
class SendDemoRulesTest {

    @Test
    void chunkThatReachesOneHundredCharactersIsTheLast() {
        CellInfoMap cellInfoMap = new CellInfoMap();
        cellInfoMap.put(CellInfoType.EARFCN, new CellInfo("123456"));
        // "s=\"" is 3 characters, the 80 x's follow, and "\",ti=\"t\",e=123456" adds 17, which
        // makes exactly 100. So the single chunk is also the last one and carries the title and
        // the EARFCN.
        String demo = "x".repeat(80);
        List<String> chunks = new SendDemo(null).splitData(demo, "t", cellInfoMap).stream()
                .map(StringBuilder::toString).collect(Collectors.toList());
        assertEquals(List.of("s=\"" + demo + "\",ti=\"t\",e=123456"), chunks);
    }
}
