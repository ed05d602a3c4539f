// Stand-in for the AIHelp customer-service SDK (net.aihelp, not served by any registry).
package net.aihelp.event;

public enum EventType {
    INITIALIZATION, SESSION_OPEN, SESSION_CLOSE, MESSAGE_ARRIVAL, CONVERSATION_START, UNREAD_TASK_COUNT,
    USER_LOGIN, ENTERPRISE_AUTH
}
