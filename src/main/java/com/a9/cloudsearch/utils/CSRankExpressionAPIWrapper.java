/*
 * Builds rank expressions from cs-configure-ranking arguments and defines or deletes them on a
 * domain through the configuration service, logging each result. createRankExpression takes the
 * name from the handler's field name and the expression text from its expression.
 * defineRankExpression then sends that expression and echoes the stored version through
 * CSPrintUtils.
 */
package com.a9.cloudsearch.utils;

import com.a9.cloudsearch.arghandling.CSConfigureRankingArgsHandler;
import com.amazonaws.services.a9searchcloudconfig.A9SearchCloudConfigService;
import com.amazonaws.services.a9searchcloudconfig.model.DefineRankExpressionRequest;
import com.amazonaws.services.a9searchcloudconfig.model.DeleteRankExpressionRequest;
import com.amazonaws.services.a9searchcloudconfig.model.NamedRankExpression;
import com.amazonaws.services.a9searchcloudconfig.model.RankExpressionStatus;

import org.apache.log4j.Logger;

/**
 * Rank expression calls for cs-configure-ranking.
 */
public final class CSRankExpressionAPIWrapper {
    private static Logger log = Logger.getLogger(CSRankExpressionAPIWrapper.class);

    private CSRankExpressionAPIWrapper() {
    }

    public static NamedRankExpression createRankExpression(CSConfigureRankingArgsHandler ah) {
        // The rank name comes from getFieldName, so the ranking tool's field argument is what
        // names the expression.
        return new NamedRankExpression().withRankName(ah.getFieldName()).withRankExpression(ah.getExpression());
    }

    /**
     * Logs the expression as the service stored it, with its state.
     */
    public static void defineRankExpression(A9SearchCloudConfigService configService, String domainName,
            NamedRankExpression expression) {
        DefineRankExpressionRequest req = new DefineRankExpressionRequest();
        req.setDomainName(domainName);
        req.setRankExpression(expression);
        // The echoed line is built from the service's answer, not from the expression passed in,
        // so it shows what was stored along with its state.
        RankExpressionStatus status = configService.defineRankExpression(req).getRankExpression();

        log.info("Updated 1 Rank Expression: ");
        log.info(CSPrintUtils.rankExpressionToString(status.getOptions(), status.getStatus().getState()));
    }

    /**
     * Logs only after the call returns; a failing call throws before anything is logged.
     */
    public static void deleteRankExpression(A9SearchCloudConfigService configService, String domainName,
            String rankName) {
        DeleteRankExpressionRequest req = new DeleteRankExpressionRequest();
        req.setDomainName(domainName);
        req.setRankName(rankName);
        // The response is not read; the deletion counts as done once the call returns.
        configService.deleteRankExpression(req);
        log.info("Deleted 1 Rank Expression");
    }
}
