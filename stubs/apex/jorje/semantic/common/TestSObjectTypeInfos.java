// Stand-in for the outside Apex compiler's fixed SObject types, which can't be had.
package apex.jorje.semantic.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

public final class TestSObjectTypeInfos {
    public static final SObjectTypeInfo ACCOUNT = sObject("Account");
    public static final SObjectTypeInfo AGGREGATE_RESULT = sObject("AggregateResult");
    public static final SObjectTypeInfo USER = sObject("User");
    public static final SObjectTypeInfo BUSINESS_HOURS = sObject("BusinessHours");
    public static final SObjectTypeInfo USER_PREFERENCE = sObject("UserPreference");
    public static final SObjectTypeInfo USER_PROFILE_FEED = sObject("UserProfileFeed");
    public static final SObjectTypeInfo OPPORTUNITY = sObject("Opportunity");
    public static final SObjectTypeInfo CASE = sObject("Case");
    public static final SObjectTypeInfo NAME = sObject("Name");
    public static final SObjectTypeInfo CONTACT = sObject("Contact");
    public static final SObjectTypeInfo KNOWLEDGE_ARTICLE_VERSION = sObject("KnowledgeArticleVersion");
    public static final SObjectTypeInfo LEAD = sObject("Lead");

    private TestSObjectTypeInfos() {
    }

    private static SObjectTypeInfo sObject(String apexName) {
        return new SObjectTypeInfo(apexName, "sobject/" + apexName, new Namespace(""));
    }
}
