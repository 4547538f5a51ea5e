/*
 * Groups one thread's messages into a parent and its children.
 */
package com.allatro.mobilesdk.digitalkey.api

data class UserMessagesGroup(
    val threadId: String,
    val parent: UserMessage,
    val children: List<UserMessage> = emptyList(),
) {
    /**
     * The first message becomes the parent, so an empty list throws.
     */
    constructor(
        threadId: String,
        messages: List<UserMessage>
    ) : this(threadId, messages[0], messages.drop(1))

    /**
     * For example, an unread parent with two unread children gives 3.
     */
    fun getUnreadMessageCount(): Int = children.count { !it.isRead } + if (!parent.isRead) 1 else 0

    fun asList(): List<UserMessage> = listOf(parent) + children

    fun hasUnreadMessages(): Boolean = getUnreadMessageCount() != 0
}
