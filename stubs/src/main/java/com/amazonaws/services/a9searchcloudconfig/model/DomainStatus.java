// Stand-in for the configuration service model: a domain's status.
package com.amazonaws.services.a9searchcloudconfig.model;

import java.io.Serializable;

public class DomainStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private String domainId;
    private String domainName;
    private Boolean created;
    private Boolean deleted;
    private Boolean requiresIndexDocuments;
    private Long numSearchableDocs;
    private ServiceEndpoint docService;
    private ServiceEndpoint searchService;

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Boolean getCreated() {
        return created;
    }

    public void setCreated(Boolean created) {
        this.created = created;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getRequiresIndexDocuments() {
        return requiresIndexDocuments;
    }

    public void setRequiresIndexDocuments(Boolean requiresIndexDocuments) {
        this.requiresIndexDocuments = requiresIndexDocuments;
    }

    public Long getNumSearchableDocs() {
        return numSearchableDocs;
    }

    public void setNumSearchableDocs(Long numSearchableDocs) {
        this.numSearchableDocs = numSearchableDocs;
    }

    public ServiceEndpoint getDocService() {
        return docService;
    }

    public void setDocService(ServiceEndpoint docService) {
        this.docService = docService;
    }

    public ServiceEndpoint getSearchService() {
        return searchService;
    }

    public void setSearchService(ServiceEndpoint searchService) {
        this.searchService = searchService;
    }
}
