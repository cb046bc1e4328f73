/**
 * Singly linked list cell holding one Actor and the next cell.
 */
public class ListNode
{
  ListNode next;
  Actor item;

  public ListNode(Actor item, ListNode next)
  {
    this.next = next;
    this.item = item;
  }
}
